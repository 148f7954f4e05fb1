package net.gotev.uploadservice.v;

import java.io.IOException;
import java.util.List;

import net.gotev.uploadservice.i;
import net.gotev.uploadservice.k;

public interface b_2 {
    k a(a_2 sender) throws IOException;

    void close();

    interface a_2 {
        void b(net.gotev.uploadservice.v.a_2 bodyWriter) throws IOException;
    }

    b_2 c(List<i> files);

    b_2 b(long bodySize, boolean fixedLength);
}
