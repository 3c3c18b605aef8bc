// Stand-in for com.aspose.words.LoadOptions (commercial): password and load format of a document.
package com.aspose.words;

public class LoadOptions {
    private String password;
    private int loadFormat;

    public LoadOptions() {
    }

    public LoadOptions(String password) {
        this.password = password;
    }

    public void setLoadFormat(int loadFormat) {
        this.loadFormat = loadFormat;
    }
}
