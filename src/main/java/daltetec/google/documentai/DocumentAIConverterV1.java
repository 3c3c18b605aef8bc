package daltetec.google.documentai;

import com.google.cloud.documentai.v1.Document;
import com.google.cloud.documentai.v1.NormalizedVertex;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import daltetec.engines.docsplit.IntelligentDocSplitterResponse;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityValue;
import daltetec.model.extraction.ExtractedEntity;
import daltetec.model.ocr.OcrBlock;
import daltetec.model.ocr.OcrPage;

/**
 * Collects the Document shards of one Document AI response (one for inline processing, one per
 * output file for batch processing) and turns their entities into extraction data (EXTRACTION) or
 * into the split points of the documents found (CLASSIFICATION).
 * <p>
 * Entities are flattened (an entity's properties count as entities of their own type, named as
 * the invoice schema DocumentAIInvoiceField names them: the service's "line_item/amount" gives
 * "line_item.amount"): a type found once gives a single-value entity, a type found more often a
 * multi-value entity with one value per occurrence. Each value is an OcrBlock with the mention text
 * on the page its first page reference names, boxed by that reference's polygon. A page reference
 * indexes its shard's pages; the page number of that page places it in the whole document.
 */
public class DocumentAIConverterV1 {

    public enum ProcessorType {
        EXTRACTION,
        CLASSIFICATION
    }

    final ProcessorType type;
    /** the shards in the order they were processed */
    final List<Document> parsedShards = new ArrayList<>();

    public DocumentAIConverterV1(ProcessorType type) {
        this.type = type;
    }

    /**
     * Shards may come from several threads.
     */
    public synchronized void processShards(Document shard) {
        parsedShards.add(shard);
    }

    public synchronized EntityExtractionData getExtractedData() {
        // pages of the whole document by number (0-based)
        TreeMap<Integer, OcrPage> pages = new TreeMap<>();
        for (Document shard : parsedShards)
            for (Document.Page p : shard.getPagesList())
                pages.computeIfAbsent(p.getPageNumber() - 1, k -> newPage());
        Map<String, List<Document.Entity>> byType = new LinkedHashMap<>();
        Map<Document.Entity, Document> shardOf = new java.util.IdentityHashMap<>();
        for (Document shard : parsedShards)
            for (Document.Entity e : shard.getEntitiesList())
                collect(e, shard, byType, shardOf);

        List<ExtractedEntity> entities = new ArrayList<>();
        for (Map.Entry<String, List<Document.Entity>> t : byType.entrySet()) {
            ExtractedEntity entity = new ExtractedEntity(t.getKey(), true);
            for (Document.Entity e : t.getValue()) {
                EntityValue value = toValue(e, shardOf.get(e), pages);
                if (t.getValue().size() == 1) {
                    entity.setSingleValue(value);
                    entity.setConfidence(e.getConfidence());
                } else {
                    entity.addMultiValue(value);
                }
            }
            entities.add(entity);
        }
        // pages referenced before any shard listed them (no layout in the response)
        List<EntityExtractionData.PageInfo> pageInfos = new ArrayList<>();
        int last = pages.isEmpty() ? -1 : pages.lastKey();
        for (int i = 0; i <= last; i++)
            pageInfos.add(new EntityExtractionData.PageInfo(pages.computeIfAbsent(i, k -> newPage()), 0));
        return new EntityExtractionData(pageInfos, entities);
    }

    /**
     * One split per document found: its first page (0-based, in the whole document), its
     * confidence and its type, ordered by page.
     */
    public synchronized List<IntelligentDocSplitterResponse.SplitInfo> getDocSplitInfos() {
        List<IntelligentDocSplitterResponse.SplitInfo> splits = new ArrayList<>();
        for (Document shard : parsedShards) {
            for (Document.Entity e : shard.getEntitiesList()) {
                long first = Long.MAX_VALUE;
                for (Document.PageAnchor.PageRef ref : e.getPageAnchor().getPageRefsList())
                    first = Math.min(first, pageNumber(shard, ref));
                if (first != Long.MAX_VALUE)
                    splits.add(new IntelligentDocSplitterResponse.SplitInfo(first, e.getConfidence(), e.getType()));
            }
        }
        splits.sort(Comparator.comparingLong(s -> s.splitPage));
        return splits;
    }

    private static void collect(Document.Entity e, Document shard, Map<String, List<Document.Entity>> byType, Map<Document.Entity, Document> shardOf) {
        if (e.getPropertiesCount() > 0) {
            for (Document.Entity p : e.getPropertiesList())
                collect(p, shard, byType, shardOf);
            return;
        }
        byType.computeIfAbsent(e.getType().replace('/', '.'), k -> new ArrayList<>()).add(e);
        shardOf.put(e, shard);
    }

    private static OcrPage newPage() {
        OcrPage p = new OcrPage();
        p.setbBox(new Rectangle2D.Double(0, 0, 1, 1));
        return p;
    }

    /** 0-based page of the whole document that a page reference of the shard names */
    private static long pageNumber(Document shard, Document.PageAnchor.PageRef ref) {
        int idx = (int) ref.getPage();
        return idx < shard.getPagesCount() ? shard.getPages(idx).getPageNumber() - 1 : idx;
    }

    private static EntityValue toValue(Document.Entity e, Document shard, Map<Integer, OcrPage> pages) {
        OcrBlock block = new OcrBlock(e.getMentionText());
        block.setConfidence(e.getConfidence());
        if (e.getPageAnchor().getPageRefsCount() > 0) {
            Document.PageAnchor.PageRef ref = e.getPageAnchor().getPageRefs(0);
            Rectangle2D r = null;
            for (NormalizedVertex v : ref.getBoundingPoly().getNormalizedVerticesList()) {
                if (r == null)
                    r = new Rectangle2D.Double(v.getX(), v.getY(), 0, 0);
                else
                    r.add(v.getX(), v.getY());
            }
            block.setbBox(r != null ? r : new Rectangle2D.Double());
            pages.computeIfAbsent((int) pageNumber(shard, ref), k -> newPage()).add(block);
        }
        EntityValue value = new EntityValue(block);
        value.setConfidence(e.getConfidence());
        Document.Entity.NormalizedValue nv = e.getNormalizedValue();
        if (nv.hasDateValue()) {
            value.setDateValue(LocalDate.of(nv.getDateValue().getYear(), nv.getDateValue().getMonth(), nv.getDateValue().getDay()));
        } else if (nv.hasMoneyValue()) {
            value.setNumberValue(nv.getMoneyValue().getUnits() + nv.getMoneyValue().getNanos() / 1e9);
        } else if (nv.hasFloatValue()) {
            value.setNumberValue(nv.getFloatValue());
        } else if (nv.hasIntegerValue()) {
            value.setNumberValue(nv.getIntegerValue());
        } else if (!nv.getText().isEmpty()) {
            value.setStringValue(nv.getText());
        }
        return value;
    }
}
