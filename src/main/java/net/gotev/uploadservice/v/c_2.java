package net.gotev.uploadservice.v;

import java.io.IOException;

public interface c_2 {

    b_2 a(String id, String url) throws IOException;

}
