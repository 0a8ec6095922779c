/*
 * Holds int-coded enums for file handling: where a local path comes from, which file action is
 * running, what kind of file an item is, and the size limit for favorites. Each enum keeps its
 * code and fills a static code-to-constant map when it loads. Kind also sorts a file into a
 * category from a lowercased extension or MIME type, with getFileTypeByFileName first pulling the
 * extension out of a name. FavroiteSize turns a limit into a byte count.
 */
package com.velveza.aidata.phone.enumeration;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"UseSparseArrays","DefaultLocale"})
public class EnumFile {
    // toString gives display text, so SDCard prints as "SD Card" while name() stays "SDCard".
    public enum PathFrom {
        Internal(0) {
            @Override
            public String toString() {
                return "Internal";
            }
        },
        SDCard(1) {
            @Override
            public String toString() {
                return "SD Card";
            }
        };

        private int mValue;

        private PathFrom(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, PathFrom> lookup = new HashMap<Integer, PathFrom>();

        static {
            for (PathFrom key : EnumSet.allOf(PathFrom.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static PathFrom getKey(int Code) {
            return lookup.get(Code);
        }
    }

    public enum Actions {
        /**
         * The codes are 0 to 8 in declaration order; getKey returns null for anything outside
         * them.
         */
        Move(0), Copy(1), Upload(2), Favorite(3), Gallery(4), Path(5), Extraction(6), Export(7), Import(8);

        private int mValue;

        private Actions(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, Actions> lookup = new HashMap<Integer, Actions>();

        static {
            for (Actions key : EnumSet.allOf(Actions.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static Actions getKey(int Code) {
            return lookup.get(Code);
        }
    }

    public enum Kind {
        /**
         * The codes follow declaration order, from Folder(0) to HtmlFile(12).
         */
        Folder(0), Other(1), Image(2), Video(3), Music(4), Text(5), APK(6), Document(7), VCard(8), Graph(9), Audio(10), Compress(11), HtmlFile(12);

        private int mValue;

        private Kind(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, Kind> lookup = new HashMap<Integer, Kind>();

        static {
            for (Kind key : EnumSet.allOf(Kind.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static Kind getKey(int Code) {
            return lookup.get(Code);
        }

        /**
         * Same as getFileType. Unlike the int overload, this never returns null.
         */
        public static Kind getKey(String value) {
            return getFileType(value);
        }

        /**
         * Accepts either a bare extension or a MIME type, and null gives Other.
         */
        public static Kind getFileType(String val) {
            if (val == null) {
                return Other;
            }
            // Lowercasing makes the match ignore case, so "JPG" becomes "jpg" and is an Image.
            val = val.toLowerCase();

            // The branches are tried in order and the first match wins, so "rtf" gives Text, not
            // Document. The empty string counts as a folder.
            if (val.equals("") || val.equals("dir")
                || val.equals("application/vnd.google-apps.folder")) {
                return Folder;
            } else if (val.equals("gif") || val.equals("jpg") || val.equals("image/jpeg")
                ||
                val.equals("jpeg") || val.equals("image/png") || val.equals("png") ||
                val.equals("bmp") ||
                val.equals("heic")) {
                return Image;
            } else if (val.equals("mpg") || val.equals("video/mpeg") || val.equals("mpeg")
                || val.equals("3gp") || val.equals("mp4") || val.equals("video/mp4")
                || val.equals("avi") || val.equals("m4v") || val.equals("video/x-msvideo")
                ||
                val.equals("flv") || val.equals("3g2") || val.equals("asf")
                || val.equals("dat") || val.equals("divx") || val.equals("ISO")
                || val.equals("iso") || val.equals("m2t") || val.equals("m2ts")
                || val.equals("m2v") || val.equals("MPE") || val.equals("MTS")
                || val.equals("trp") || val.equals("mts") || val.equals("mpe")
                || val.equals("qt") || val.equals("rmvb") || val.equals("swf")
                || val.equals("tp") || val.equals("ts") || val.equals("vdr")
                || val.equals("VOB") || val.equals("vob") || val.equals("wmv")
                || val.equals("mkv") ||
                val.equals("mov") || val.equals("aiff")) {
                return Video;
            } else if (val.equals("mp3") || val.equals("m4a") || val.equals("mid")
                || val.equals("ogg") || val.equals("flac") || val.equals("FLAC")
                || val.equals("wav") || val.equals("audio/mpeg")) {
                return Music;
            } else if (val.equals("txt") || val.equals("text/plain") || val.equals("text") ||
                    val.equals("rtf") || val.equals("application/xhtml+xml")
            ) {
                return Text;
            } else if (val.equals("apk") || val.equals("application/vnd.android.package-archive")) {
                return APK;
            } else if (val.equals("pdf") || val.equals("application/pdf") || val.equals("key")
                || val.equals("numbers") || val.equals("pages") ||
                val.equals("doc") || val.equals("application/msword") || val.equals("docx")
                || val.equals("ppt") || val.equals("pptx") || val.equals("xls")
                || val.equals("xlsx") || val.equals("rtf")) {
                return Document;
            } else if (val.equals("vcf")) {
                return VCard;
            }
            else if (val.equals("image/gif") || val.equals("ico") || val.equals("tif")
                || val.equals("tiff"))

            {
                return Graph;
            } else if (
                val.equals("zip") || val.equals("7z") ||
                        val.equals("rar") || val.equals("tar") || val.equals("wim") ||
                        val.equals("gzip") ||
                        val.equals("gz") || val.equals("tgz") ||
                        val.equals("cab") || val.equals("cpio") ||
                        val.equals("bz2") || val.equals("xz")
            ) {
                return Compress;
            } else if (val.equals("html") || val.equals("htm") || val.equals("xml") ||
                    val.equals("xhtml") || val.equals("text/html") || val.equals("php") ||
                    val.equals("asp") || val.equals("jsp") || val.equals("phps") ||
                    val.equals("mhtml") || val.equals("mht")
            ) {
                return HtmlFile;
            }
            // Any value that matches no list, such as "exe", is Other.
            return Other;
        }

        /**
         * Takes the part after the last dot. "photo.JPG" gives "JPG" and so Image, and "a.tar.gz"
         * gives "gz" and so Compress. A name with no dot, a name ending in a dot (split drops
         * trailing empty parts), and null all leave type empty, which getFileType treats as
         * Folder. ".bashrc" gives "bashrc" and so Other.
         */
        public static Kind getFileTypeByFileName(String fileName) {
            String type = "";
            if (fileName != null) {
                String[] filePart = fileName.split("\\.");

                if (filePart.length > 1) {
                    type = filePart[filePart.length - 1];
                }
            }
            return getFileType(type);
        }

    }

    // The codes do not match the sizes: Four has code 3 and Infinity has code 4. toString gives
    // the labels shown to the user.
    public enum FavroiteSize {
        One(1) {
            @Override
            public String toString() {
                return "1GB";
            }
        },
        Two(2) {
            @Override
            public String toString() {
                return "2GB";
            }
        },
        Four(3) {
            @Override
            public String toString() {
                return "4GB";
            }
        },
        Infinity(4) {
            @Override
            public String toString() {
                return "No Limited";
            }
        };

        private int mValue;

        private FavroiteSize(int Value) {
            mValue = Value;
        }

        public int getValue() {
            return mValue;
        }

        private static final Map<Integer, FavroiteSize> lookup = new HashMap<Integer, FavroiteSize>();

        static {
            for (FavroiteSize key : EnumSet.allOf(FavroiteSize.class)) {
                lookup.put(key.getValue(), key);
            }
        }

        public static FavroiteSize getKey(int Code) {
            return lookup.get(Code);
        }

        /**
         * A code with no constant gives null from getKey, and the equals call in the overload
         * below then throws NullPointerException.
         */
        public static double getSize(int value) {
            return getSize(getKey(value));
        }

        /**
         * Returns a byte count as a double, using 1024-based units. One gives 1.0*1024*1024*1024 =
         * 1073741824. Infinity falls through to -1.0, which stands for no limit.
         */
        public static double getSize(FavroiteSize value) {
            double result = -1.0;

            if (value.equals(FavroiteSize.One)) {
                result = 1.0 * 1024 * 1024 * 1024;
            } else if (value.equals(FavroiteSize.Two)) {
                result = 2.0 * 1024 * 1024 * 1024;
            } else if (value.equals(FavroiteSize.Four)) {
                result = 4.0 * 1024 * 1024 * 1024;
            }

            return result;
        }
    }
}
