package org.vv.constellation.fortune;

import org.junit.rules.ExternalResource;

import stubs.WebHosts;

/** Starts the stand-in for the app's web hosts before a test class and stops it after. */
final class Hosts extends ExternalResource {

    @Override
    protected void before() throws Exception {
        WebHosts.start();
    }

    @Override
    protected void after() {
        WebHosts.stop();
    }
}
