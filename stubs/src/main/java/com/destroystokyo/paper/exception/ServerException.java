// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package com.destroystokyo.paper.exception;

public class ServerException extends Exception {
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
