/*
 * Empty subclass; all file-sharing behaviour comes from the androidx FileProvider base class.
 */
package com.rendadex.clikmobile;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
