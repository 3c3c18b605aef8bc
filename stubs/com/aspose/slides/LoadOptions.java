// Stand-in for com.aspose.slides.LoadOptions (commercial): the opening password of a presentation.
package com.aspose.slides;

public class LoadOptions {
    String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
