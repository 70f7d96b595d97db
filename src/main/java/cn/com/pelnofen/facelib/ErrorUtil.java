/*
 * Error code n, from 1 to the array length, gives entry n-1 of idcard_errors; 0, negatives and
 * larger codes give idcard_error_unknown with the code filled in.
 */
package cn.com.pelnofen.facelib;

import android.content.Context;

/**
 * Texts of the ID card reader's error codes, from res/values/strings.xml.
 */
public class ErrorUtil {
    private Context mContext;

    public ErrorUtil(Context context) {
        this.mContext = context;
    }

    public String getIDCardErrorString(int error) {
        String[] errors = mContext.getResources().getStringArray(R.array.idcard_errors);
        if (error >= 1 && error <= errors.length) {
            return errors[error - 1];
        }
        return mContext.getString(R.string.idcard_error_unknown, error);
    }
}
