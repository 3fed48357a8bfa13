// Stand-in for the platform's BI modeler API (com.kingdee.bos.qing): a response with its message and data.
package com.kingdee.bos.qing.modeler.api;

public class ApiResponse<T> {

    private final String message;

    private final T data;

    public ApiResponse(String message, T data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
