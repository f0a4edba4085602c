// Stands in for Options of the Pix image picker (com.fxn:pix, not served by Maven Central). The
// stand-in picker only uses the request code; the other choices are accepted and ignored.
package com.fxn.pix;

public class Options {

    public enum Mode {
        Picture
    }

    int requestCode;

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setCount(int count) {
        return this;
    }

    public Options setFrontfacing(boolean frontfacing) {
        return this;
    }

    public Options setMode(Mode mode) {
        return this;
    }

    public Options setScreenOrientation(int screenOrientation) {
        return this;
    }
}
