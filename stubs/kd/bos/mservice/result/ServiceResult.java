// Stand-in for the platform's (kd.bos) microservice result.
package kd.bos.mservice.result;

public class ServiceResult<T> {

    private Boolean success;

    private T data;

    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
