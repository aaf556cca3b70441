/*
 * Declares a job message service class that has no fields or methods.
 */
package com.rendadex.clikmobile.services;

public class JobMessageService {
}
