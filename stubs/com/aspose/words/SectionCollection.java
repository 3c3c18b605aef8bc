// Stand-in for com.aspose.words.SectionCollection (commercial): the sections of a document.
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SectionCollection implements Iterable<Section> {
    final List<Section> sections = new ArrayList<>();

    @Override
    public Iterator<Section> iterator() {
        return sections.iterator();
    }
}
