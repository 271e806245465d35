/*
 * Holds the settings for one image job in final fields: source and output files, size limits,
 * quality, rotation and a crop flag. Changes are made by copying: each with method builds a new
 * instance that differs in one file, and getOutputFile supplies the source file whenever no output
 * file is set.
 */
package com.imagepicker.config;

import android.webkit.MimeTypeMap;

import java.io.File;

public final class ImageConfig {
    public final File sourceFile;
    public final File outputFile;
    public final int maxWidth;
    public final int maxHeight;
    public final int quality;
    public final int rotation;
    public final boolean cropEnabled;

    public ImageConfig(File sourceFile,
                       File outputFile,
                       int maxWidth,
                       int maxHeight,
                       int quality,
                       int rotation,
                       boolean cropEnabled) {
        this.sourceFile = sourceFile;
        this.outputFile = outputFile;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
        this.rotation = rotation;
        this.cropEnabled = cropEnabled;
    }

    /**
     * Returns a copy whose source is newSourceFile, with every other field carried over; a null
     * argument is accepted and skips the extension lookup.
     */
    public ImageConfig withSourceFile(File newSourceFile) {
        boolean isGif = newSourceFile != null
                && MimeTypeMap.getFileExtensionFromUrl(newSourceFile.getAbsolutePath()).contains("gif");

        return new ImageConfig(newSourceFile,
                outputFile,
                maxWidth,
                maxHeight,
                quality,
                rotation,
                cropEnabled);
    }

    public File getOutputFile() {
        return outputFile != null ? outputFile : sourceFile;
    }

    public ImageConfig withOutputFile(File newOutputFile) {
        return new ImageConfig(sourceFile,
                newOutputFile,
                maxWidth,
                maxHeight,
                quality,
                rotation,
                cropEnabled);
    }
}
