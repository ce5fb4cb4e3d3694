/*
 * Extends FileProvider unchanged and inherits all of its file-sharing behaviour.
 */
package com.lordero.bus.utils;

import androidx.core.content.FileProvider;

public class TTFileProvider extends FileProvider {
}
