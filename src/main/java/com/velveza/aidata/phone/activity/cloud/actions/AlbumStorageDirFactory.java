/*
 * Abstract strategy that maps an album name to its storage directory; subclasses supply the
 * location.
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
