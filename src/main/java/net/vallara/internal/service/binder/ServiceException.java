/*
 * Checked exception that carries an AppError in its public cause field.
 */
package net.vallara.internal.service.binder;

import net.vallara.api.error.AppError;

public final class ServiceException extends Exception
{
    public final AppError cause;

    public ServiceException(AppError cause)
    {
        this.cause = cause;
    }
}
