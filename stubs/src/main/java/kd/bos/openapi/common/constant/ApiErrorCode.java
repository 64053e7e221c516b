/* Stand-in for the host platform: open API error codes. */
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    Data_Invalid, Data_NotFound
}
