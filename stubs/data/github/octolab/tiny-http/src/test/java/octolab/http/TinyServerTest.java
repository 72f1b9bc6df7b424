package octolab.http;

import org.junit.Test;

public class TinyServerTest {
    @Test
    public void createsServer() {
        new TinyServer(0);
    }
}
