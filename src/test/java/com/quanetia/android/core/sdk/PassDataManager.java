package com.quanetia.android.core.sdk;

import com.quanetia.android.core.sdk.database.AbstractDataManager;
import com.quanetia.ormlite.AbstractORM;
import java.util.Collection;
import java.util.Collections;

/** An app database kept by the core service, holding the passes. */
public class PassDataManager extends AbstractDataManager {
  @Override public String getDatabaseId() { return "passes"; }
  @Override public int getDatabaseVersion() { return 1; }
  @Override public Collection<AbstractORM<?>> getTables() { return Collections.singletonList(new Pass()); }
}
