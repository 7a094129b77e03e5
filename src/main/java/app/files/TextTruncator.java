/*
 * Keeps a prefix of the input whose encoded size stays under the limit minus the suffix, then
 * appends an ellipsis even when nothing was cut. With a UTF-8 default charset it counts bytes char
 * by char. Otherwise it estimates a cut point from the average bytes per char, then trims one char
 * at a time until the text fits.
 */
package app.files;

import java.nio.charset.Charset;

/**
 * Truncates a string so that its encoded form, including a trailing ellipsis, fits in 63 KiB.
 */
public class TextTruncator {

    public static String truncateToBytes(String data) {
        final String SUFFIX = "\u2026";
        int byteCounter = 0;
        int index = 0;
        final int maxLength = 63 * 1024;
        StringBuilder reduced = new StringBuilder();

        int maxSuffixLength = SUFFIX.getBytes().length;
        // With UTF-8 the ellipsis takes three bytes, which leaves 64512 - 3 = 64509 bytes for the
        // text.
        int maxTotalLength = maxLength - maxSuffixLength;
        boolean utFCharset = Charset.defaultCharset().displayName().equals("UTF-8");
        if (utFCharset) {
            // Count the UTF-8 bytes of each char; a surrogate pair takes four bytes
            for(int i=0; i<data.length(); i+=index+1) {
                index = 0;
                // Chars from 0x800 upward that are not surrogates take three bytes.
                int charByteCount = 3;
                char cNum = data.charAt(i);
                if (cNum <= 0x7F) {
                    charByteCount = 1;
                } else if (cNum <= 0x7FF) {
                    charByteCount = 2;
                } else if (cNum > 0xD7FF && cNum <= 0xDFFF) {
                    charByteCount = 4;
                    // index = 1 makes the loop step over the low surrogate, because the four bytes
                    // of the pair are already counted here.
                    index = 1;
                }
                byteCounter += charByteCount;
                if (byteCounter > maxTotalLength) {
                    // Cutting at i keeps every char before the one that crossed the limit, so a
                    // surrogate pair is never split.
                    data = data.substring(0, i);
                    break;
                }
            }
        } else {
            long lenInBytes = data.getBytes().length;
            // Example: 100000 chars that encode to 200000 bytes, with 64510 bytes allowed, give
            // round(100000 × 64510 / 200000) = 32255 chars. The loop below then drops chars until
            // the bytes fit.
            int charsToKeep = (int) Math.round((double) (data.length() * (long) maxTotalLength) / lenInBytes);
            data = data.substring(0, Math.min(charsToKeep, data.length()));
            lenInBytes = data.getBytes().length;
            while (lenInBytes > maxTotalLength) {
                data = data.substring(0, data.length()-1);
                lenInBytes = data.getBytes().length;
            }
        }
        reduced.append(data);
        reduced.append(SUFFIX);
        return reduced.toString();
    }
}
