/*
 * String codes the server returns, held as constants for response handling to compare against.
 * Both validation constants hold one code, and PROJECT_CREATED holds the uploaded code.
 */
package io.almetec.android.home3d.main.http;

public interface Api {
    String MESSAGE_VALIDATION_FAILED = "VALIDATION_FAILED";
    String VALIDATION_FAILED = "VALIDATION_FAILED";
    String UNIQUE_USER_NAME = "UNIQUE_USER_NAME";
    String UNIQUE_EMAIL = "UNIQUE_EMAIL";
    String PASSWORD_MIN = "PASSWORD_MIN";
    String MESSAGE_USER_NOT_FOUND = "USER_NOT_FOUND";
    String MESSAGE_INVALID_CREDENTIAL = "INVALID_CREDENTIALS";
    String PASSWORD_INCORRECT = "PASSWORD_INCORRECT";
    String MESSAGE_MAX_PROJECT_CREATION_EXCEEDED = "MAX_PROJECT_CREATION_EXCEEDED";
    String MESSAGE_MAX_ACTIVE_PROJECT_EXCEEDED = "MAX_ACTIVE_PROJECT_EXCEEDED";
    String MESSAGE_NOT_CONFIRMED = "NOT_CONFIRMED";
    String MESSAGE_INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";

    String PROJECT_CREATED = "PROJECT_UPLOADED";
}
