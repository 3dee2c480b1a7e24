package application.helpers;

/**
 * Result of one HttpHelper request: the HTTP status code (-1 when the request failed), the status
 * message (or the error text) and the body, which may be null.
 */
public class HttpResponse {

    private final int statusCode;
    private final String message;
    private final String responseBody;

    public HttpResponse(int statusCode, String message, String responseBody) {
        this.statusCode = statusCode;
        this.message = message;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
