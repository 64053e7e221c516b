/* Stand-in for the host platform: an open API error. */
package kd.bos.openapi.common.exception;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiException extends RuntimeException {
    private final ApiErrorCode errorCode;

    /** getMessage() gives message; arg is not used. */
    public OpenApiException(ApiErrorCode code, String message, String arg) {
        super(message);
        this.errorCode = code;
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }
}
