package app.core;

import android.util.Printer;

import java.io.PrintWriter;
import java.io.Writer;

/** A PrintWriter whose lines go to an android.util.Printer. */
public class PrinterWriter extends PrintWriter {
    public PrinterWriter(final Printer printer) {
        super(new Writer() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(char[] buf, int off, int len) {
                for (int i = off; i < off + len; i++) {
                    // A newline ends the current line and is never itself passed to the printer.
                    if (buf[i] == '\n') {
                        flush();
                    } else {
                        line.append(buf[i]);
                    }
                }
            }

            @Override
            public void flush() {
                // Empty lines are dropped, so blank lines and repeated flushes print nothing.
                // PrintWriter.flush() also lands here, so text flushed mid-line prints as a line
                // of its own.
                if (line.length() > 0) {
                    printer.println(line.toString());
                    line.setLength(0);
                }
            }

            @Override
            public void close() {
                // Closing prints whatever text is still buffered without a trailing newline.
                flush();
            }
        });
    }
}
