package com.xy.bizport.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers for stream copying, gzip inflation and line-by-line reading.
 */
public class IOUtils
{
    /**
     * Reads one line ahead. hasNext caches the line and nextLine hands it out, so hasNext may be
     * called any number of times between reads.
     */
    public static class LineIterator implements Closeable, Iterator
    {
        private String    pendingLine = null;
        private InputStream input       = null;
        private BufferedReader reader    = null;

        public LineIterator()
        {
        }

        public LineIterator(InputStream input)
        {
            this.input = input;
            if (input != null)
            {
                this.reader = new BufferedReader(new InputStreamReader(input));
            }
        }

        public String nextLine()
        {
            if (!hasNext())
            {
                throw new NoSuchElementException();
            }
            // Clear the cached line so the next hasNext reads a fresh one.
            String answer = pendingLine;
            pendingLine = null;
            return answer;
        }

        @Override
        public synchronized void close()
        {
            // Idempotent: the stream is nulled after the first close, and close errors are
            // swallowed.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception e)
                {
                }
                input = null;
            }
        }

        @Override
        public boolean hasNext()
        {
            boolean result = false;
            // With no reader there is nothing to iterate, so this reports false.
            if (reader != null)
            {
                if (pendingLine != null)
                {
                    result = true;
                }
                else
                {
                    try
                    {
                        pendingLine = reader.readLine();
                        if (pendingLine == null)
                        {
                            // End of input closes the stream at once, so a caller that stops at
                            // the last line still releases it.
                            close();
                        }
                        else
                        {
                            result = true;
                        }
                    }
                    catch (IOException ioe)
                    {
                        // A read error ends iteration quietly. The cached line stays null, so
                        // nextLine then throws NoSuchElementException.
                        result = false;
                    }
                }
            }
            return result;
        }

        @Override
        public Object next()
        {
            return nextLine();
        }
    }
    /**
     * Closing the gzip stream also closes inStream. outStream is left open for the caller. Input
     * that is not gzip fails with an IOException.
     */
    public static void gunzipStream(InputStream inStream, OutputStream outStream) throws IOException
    {
        try (GZIPInputStream gzipIns = new GZIPInputStream(inStream))
        {
            int count = 0;
            byte[] buffer = new byte[10240];
            while ((count = gzipIns.read(buffer, 0, buffer.length)) > 0)
            {
                outStream.write(buffer, 0, count);
            }
        }
    }

    public static byte[] readStreamBytes(InputStream iIns)
            throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int count = 0;
        byte[] buffer = new byte[4096];
        // Reads to end of stream but does not close iIns.
        while ((count = iIns.read(buffer)) > 0)
        {
            baos.write(buffer, 0, count);
        }
        return baos.toByteArray();
    }

    /**
     * Example: gzip output from "abc" inflates back to the three bytes of "abc".
     */
    public static byte[] gunzipBytes(byte[] iBytes)
            throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(iBytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        gunzipStream(bais, baos);
        return baos.toByteArray();
    }
}
