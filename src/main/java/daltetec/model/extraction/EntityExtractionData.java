/*
 * Holds the result of entity extraction: a list of OCR pages, each with a rotation, and the
 * entities found on them. Entities are linked to pages only by object identity, since their value
 * and label blocks point at OcrPage instances, and page indexes are found by scanning the page
 * list. Queries return entities or values per page, page indexes for entities, and a cached order
 * with schema entities first. pickAndMergeExtractionData builds a new document from selected pages
 * of one or more sources, copying blocks onto fresh pages and merging multi-value entities across
 * consecutive source pages.
 */
package daltetec.model.extraction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import scanclient.util.Pair;

import daltetec.model.ocr.OcrBlock;
import daltetec.model.ocr.OcrPage;

public class EntityExtractionData {

	/**
	 * Pairs an OCR page with its rotation; the no-argument constructor gives an empty page with
	 * rotation 0.
	 */
	public static class PageInfo {

		public PageInfo() {
			this(new OcrPage(), 0.0);
		}

		public PageInfo(OcrPage page, double rotation) {

			this.page = page;
			this.rotation = rotation;
		}

		public double getRotation() {
			return rotation;
		}

		public void setRotation(double rotation) {
			this.rotation = rotation;
		}

		public OcrPage getPage() {
			return page;
		}

		public void setPage(OcrPage page) {
			this.page = page;
		}

		private OcrPage page;
		private double rotation;

	}

	private List<PageInfo> pages;
	private List<ExtractedEntity> entities;

	public EntityExtractionData(List<PageInfo> pages, List<ExtractedEntity> entities) {

		this.pages = pages;
		this.entities = entities;
	}

	public void addPageImageHashes(List<String> pageImageHashes) throws IllegalArgumentException {

		// Hash i goes to page i. The size check runs first, so a mismatch throws before any page
		// is changed.
		if (this.pages.size() != pageImageHashes.size()) {

			throw new IllegalArgumentException(String.format("%s page count must match the provided page hash count",
					EntityExtractionData.class.getName()));
		}

		for (int i = 0; i < this.pages.size(); i++) {

			this.pages.get(i).getPage().setSourceImgHash(pageImageHashes.get(i));
		}
	}

	public int getPageCount() {
		return pages.size();
	}

	public int getExtractedEntityCount() throws IllegalArgumentException {
		return this.entities != null ? this.entities.size() : 0;
	}

	public ExtractedEntity getEntityAt(int entityIndex) {
		return this.entities.get(entityIndex);
	}

	public List<ExtractedEntity> getEntitiesForPage(int pageIndex) throws IllegalArgumentException {

		// An out-of-range index gives an empty list instead of throwing.
		if (pageIndex < 0 || pageIndex >= pages.size())
			return new ArrayList<>();

		OcrPage page = this.pages.get(pageIndex).page;
		// Pages are matched by identity against the page of each entity's single value block.
		return this.entities.stream().filter(e -> (e.getSingleValue().getValueBlock().getPage() == page))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	public List<EntityValue> getEntityValuesForPage(ExtractedEntity entity, int pageIndex)
			throws IllegalArgumentException {

		List<EntityValue> values = new ArrayList<>();
		// For an out-of-range index the page is null, so only values whose block has a null page
		// would pass the filter.
		OcrPage page = getPage(pageIndex);

		return entity.getValues().stream()
				.filter(v -> (v != null && v.getValueBlock() != null && v.getValueBlock().getPage() == page))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	public OcrPage getPage(int pageIndex) throws IllegalArgumentException {

		// A null page list or an out-of-range index gives null here and a rotation of 0 below.
		if (this.pages != null) {
			if (pageIndex >= 0 && pageIndex < pages.size()) {

				return pages.get(pageIndex).page;
			}
		}

		return null;

	}

	public double getPageRotation(int pageIndex) throws IllegalArgumentException {

		if (this.pages != null) {
			if (pageIndex >= 0 && pageIndex < pages.size()) {

				return pages.get(pageIndex).getRotation();
			}
		}

		return 0;
	}

	public double getPageRotation(OcrPage page) {

		// A page not in this document gives index -1, which the overload above turns into rotation
		// 0.
		return getPageRotation(getPageIndex(page));
	}

	public int getPageIndex(ExtractedEntity entity) {

		// The label's page is used first. Without a label, the first non-null value decides, and
		// -1 means no such value or a page not in the list.
		if (entity.getLabel() != null) {

			return getPageIndex(entity.getLabel().getPage());

		} else {

			// The page index of the first non-null value...

			return entity.getValues().stream().filter(v -> v != null).findFirst()
					.map(v -> getPageIndex(v.getValueBlock().getPage())).orElse(-1);
		}

	}

	public int getPageIndex(EntityValue value) {

		return getPageIndex(value.getValueBlock().getPage());
	}

	public List<ExtractedEntity> getEntitiesByName(String entityName) {

		return entities.stream().filter(e -> e.getName().equals(entityName))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	private int getPageIndex(OcrPage page) throws IllegalArgumentException {

		// This is a linear scan by identity, so an equal but different OcrPage object is not
		// found.
		for (int i = 0; i < pages.size(); i++) {

			if (pages.get(i).getPage() == page)
				return i;
		}

		return -1;
	}

	public ArrayList<ExtractedEntity> getSorted() {

		// The first result is cached and the cached list itself is returned, so later changes to
		// the entity list do not appear in it.
		if (this.sorted != null)
			return this.sorted;

		// Schema entities first, then by descending confidence
		Comparator<ExtractedEntity> c = (e1, e2) -> {

			// Among entities of the same kind, higher confidence comes first (0.9 before 0.4); a
			// schema entity with 0.4 still comes before a non-schema one with 0.9.
			if (e1.isSchemaEntity() == e2.isSchemaEntity())
				return -Double.compare(e1.getConfidence(), e2.getConfidence());

			return e1.isSchemaEntity() ? -1 : 1;
		};

		this.sorted = entities.stream().sorted(c).collect(Collectors.toCollection(ArrayList::new));
		return this.sorted;

	}

	/**
	 * transient keeps this derived cache out of Java serialization.
	 */
	private transient ArrayList<ExtractedEntity> sorted;

	/**
	 * Output page i comes from element i: a pair of source data and page index, or null for a
	 * blank page. A multi-value entity becomes a single merged clone while the selection moves to
	 * the next page of the same source.
	 */
	public static EntityExtractionData pickAndMergeExtractionData(
			List<Pair<EntityExtractionData, Integer>> selectedPages) {

		List<ExtractedEntity> mergedEntities = new ArrayList<>();
		List<PageInfo> mergedPageList = new ArrayList<>();

		// original entity to cloned entity
		Map<ExtractedEntity, ExtractedEntity> clonedEntities = new IdentityHashMap<>();

		EntityExtractionData lastData = null;
		int lastIndex = -1;

		for (int outputPageIdx = 0; outputPageIdx < selectedPages.size(); outputPageIdx++) {

			Pair<EntityExtractionData, Integer> selectedPage = selectedPages.get(outputPageIdx);

			// A blank page breaks continuity, so a multi-value entity on the next page starts a
			// new clone.
			if (selectedPage == null) {

				// new page (not clone)
				mergedPageList.add(new PageInfo(new OcrPage(), 0));
				lastData = null;
				lastIndex = -1;
				clonedEntities.clear();

				continue;
			}

			EntityExtractionData sourceData = selectedPage.getA();
			int sourcePageIdx = selectedPage.getB();

			// Determine whether pick-continues from previous page otherwise reset clone
			// whitelist...
			if (lastData != sourceData || lastIndex != sourcePageIdx - 1) {

				lastData = null;
				lastIndex = -1;
				clonedEntities.clear();
			}

			OcrPage select = sourceData.getPage(sourcePageIdx);
			// The output page is a new empty OcrPage; only the cloned blocks below are added to
			// it, and the source page is left unchanged.
			mergedPageList.add(new PageInfo(new OcrPage(), sourceData.getPageRotation(sourcePageIdx)));

			for (ExtractedEntity e : sourceData.entities) {

				if (e.isMultivalue()) {

					List<EntityValue> pageValues = sourceData.getEntityValuesForPage(e, sourcePageIdx);

					if (pageValues.isEmpty())
						continue;

					lastData = sourceData;
					lastIndex = sourcePageIdx;

					ExtractedEntity clonedEntity = clonedEntities.get(e);

					if (clonedEntity == null) {

						clonedEntity = new ExtractedEntity(e.getName(), e.isSchemaEntity());
						clonedEntity.setConfidence(e.getConfidence());

						clonedEntities.put(e, clonedEntity);
						mergedEntities.add(clonedEntity);

						// A label is copied only when the merged clone is first created, and only
						// if it sits on this selected page.
						if (e.getLabel() != null && e.getLabel().getPage() == select) {

							OcrBlock clonedLabel = (OcrBlock) e.getLabel().clone();
							mergedPageList.get(outputPageIdx).getPage().add(clonedLabel);

							clonedEntity.setLabel(clonedLabel);
						}
					}

					for (EntityValue v : pageValues) {

						// Each value and its block are cloned, and the value is pointed at the
						// cloned block, so the output shares no blocks with the source.
						OcrBlock clonedBlock = (OcrBlock) v.getValueBlock().clone();
						EntityValue clonedValue = v.clone();
						clonedValue.setValueBlock(clonedBlock);

						clonedEntity.addMultiValue(clonedValue);
						mergedPageList.get(outputPageIdx).getPage().add(clonedBlock);
					}

				} else {

					EntityValue singleValue = e.getSingleValue();

					// A single-value entity is copied only onto the page that holds its value
					// block.
					if (singleValue.getValueBlock().getPage() == select) {

						OcrBlock clonedBlock = (OcrBlock) singleValue.getValueBlock().clone();
						EntityValue clonedValue = singleValue.clone();
						clonedValue.setValueBlock(clonedBlock);

						mergedPageList.get(outputPageIdx).getPage().add(clonedBlock);

						ExtractedEntity clonedEntity = e.clone();
						clonedEntity.setSingleValue(clonedValue);

						if (e.getLabel() != null && e.getLabel().getPage() == select) {

							OcrBlock clonedLabel = (OcrBlock) e.getLabel().clone();
							mergedPageList.get(outputPageIdx).getPage().add(clonedLabel);

							clonedEntity.setLabel(clonedLabel);
						} else {
							// A label on another page is cleared so the copy never points at a
							// block outside the merged document.
							clonedEntity.setLabel(null);
						}

						mergedEntities.add(clonedEntity);
					}
				}
			}
		}

		return new EntityExtractionData(mergedPageList, mergedEntities);
	}

}
