package com.ia.wf.forms;

import com.ia.wf.services.ChainedException;

import java.util.ArrayList;
import java.util.List;

/**
 * A failed validation. It may stand for one error, or gather the errors of a whole validation
 * through addError, which callers read back from getErrors and join into one text.
 */
public class ValidationException extends ChainedException {

    private static final long serialVersionUID = 1L;

    private List<ValidationException> errors = new ArrayList<ValidationException>();

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * An empty message, as in new ValidationException("", cause), gives the cause's message.
     */
    public String getMessage() {
        String message = super.getMessage();
        if ((message == null || message.isEmpty()) && getCause() != null) {
            return getCause().getMessage();
        }
        return message;
    }

    public void addError(ValidationException error) {
        errors.add(error);
    }

    /**
     * Never null; empty when no error was added.
     */
    public List<ValidationException> getErrors() {
        return errors;
    }

}
