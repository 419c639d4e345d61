/*
 * Declares a Checkable whose state is a nullable Boolean, allowing a third, indeterminate value.
 */
package ch.poole.android.checkbox;

import android.widget.Checkable;

public interface IndeterminateCheckable extends Checkable {

    void setState(Boolean state);

    Boolean getState();
}
