// Stand-in for the Pelnofen fingerprint reader SDK's result holder (cn.com.pelnofen.util.Result):
// an error code (0 when the call succeeded) and the call's data.
package cn.com.pelnofen.util;

public class Result {
    public int error;
    public Object data;

    public Result(int error, Object data) {
        this.error = error;
        this.data = data;
    }
}
