package com.elretra.manager.commonmodule.widget.download;

import android.support.v4.content.FileProvider;

/**
 * The file provider under the common module's own authority (com.elretra.manager.commonmodule.fileProvider), which
 * the download services hand their files out through. The support library's provider reads one authority an entry,
 * so the app's own authority and this one are two manifest entries of two classes.
 */
public class CommonFileProvider extends FileProvider {
}
