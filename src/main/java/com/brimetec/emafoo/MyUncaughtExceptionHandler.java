/*
 * Handles uncaught throwables by printing each one's stack trace to standard error.
 */
package com.brimetec.emafoo;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    public void uncaughtException(Thread thread, Throwable exception )
    {
        if(exception.getClass().equals( OutOfMemoryError.class ) )
        {
        }
        exception.printStackTrace();
    }
}
