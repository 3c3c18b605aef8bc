// Stand-in for com.aspose.words.Section (commercial): a section and its page setup.
package com.aspose.words;

public class Section {
    private final PageSetup pageSetup = new PageSetup();

    public PageSetup getPageSetup() {
        return pageSetup;
    }
}
