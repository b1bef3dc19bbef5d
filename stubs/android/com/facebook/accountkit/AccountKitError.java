// Stand-in for Account Kit's AccountKitError: why an Account Kit call failed.
package com.facebook.accountkit;

public final class AccountKitError {
    public enum Type {
        /**
         * This is the only type here, while Account Kit's own enum has several more.
         */
        LOGIN_INVALIDATED("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + errorType + ": " + errorType.getMessage();
    }
}
