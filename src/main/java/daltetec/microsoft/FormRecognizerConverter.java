/*
 * Turns a form-analysis result into an EntityExtractionData made of one OCR page per analyzed page
 * plus a set of extracted entities. getExtractionResult runs the conversion in a fixed order:
 * first the scalar fields of the first document, then its list fields as column tables, then
 * key-value pairs, and last the detected tables that have a header row. Every producer places the
 * first bounding region of each value as an OcrBlock on the page at index pageNumber − 1 of the
 * shared page list, so the pages must exist before any entity is built. setNormalizedValue maps
 * field types to typed values.
 */
package daltetec.microsoft;

import com.azure.ai.formrecognizer.documentanalysis.models.AnalyzeResult;
import com.azure.ai.formrecognizer.documentanalysis.models.AnalyzedDocument;
import com.azure.ai.formrecognizer.documentanalysis.models.BoundingRegion;
import com.azure.ai.formrecognizer.documentanalysis.models.CurrencyValue;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentField;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentFieldType;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentKeyValueElement;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentKeyValuePair;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPage;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentTableCell;
import com.azure.ai.formrecognizer.documentanalysis.models.Point;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.StringUtils;

import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityValue;
import daltetec.model.extraction.ExtractedEntity;
import daltetec.model.ocr.OcrBlock;
import daltetec.model.ocr.OcrPage;
import daltetec.util.G2DHelper;
import daltetec.util.G2DUtils;

public class FormRecognizerConverter {
	private final static Logger logger = LogManager.getLogger(FormRecognizerConverter.class);

	/**
	 * Read on every call to getExtractionResult. The converter keeps no other state, so each call
	 * builds fresh pages and entities.
	 */
	private final AnalyzeResult result;

	public FormRecognizerConverter(AnalyzeResult result) {
		this.result = result;
		// Rejects only a result whose document list is present but empty and that has no key-value
		// pairs. A null document list passes, and so does an empty one when pairs exist.
		if (result.getDocuments() != null && result.getDocuments().isEmpty() && result.getKeyValuePairs() == null) {
			throw new IllegalArgumentException("Results do not contain documents");
		}
	}

	public EntityExtractionData getExtractionResult() {
		List<OcrPageHelper> ocrPages = new ArrayList<>();
		Set<ExtractedEntity> entities = new HashSet<>();

		// Pages are built first and in result order because every later step looks a page up by
		// pageNumber − 1. That lookup assumes page numbers are 1-based and follow this order.
		int pageCount = result.getPages().size();
		for (int i = 0; i < pageCount; ++i) {
			OcrPageHelper page = new OcrPageHelper(result.getPages().get(i));
			ocrPages.add(page);
		}

		AnalyzedDocument firstDocument = null;
		if (result.getDocuments() != null && !result.getDocuments().isEmpty()) {
			List<AnalyzedDocument> documents = result.getDocuments();

			// Only the first analyzed document is converted; any further documents are ignored.
			firstDocument = documents.get(0);
			// An empty parent name lets top-level fields keep their own names. Entities built here
			// get true as the flag that fieldToEntity calls fromSchema.
			fieldmapToEntities("", firstDocument.getFields(), entities, ocrPages, true);

			FormRecognizerLineItemsTable lineItems = getLineItemsTable(firstDocument);
			if (lineItems != null)
				lineItemsToEntities(lineItems, entities, ocrPages);

			// Every LIST field with a non-null list, including Items, becomes a table whose column
			// names are prefixed with the field name.
			ArrayList<FormRecognizerLineItemsTable> tableFields = getTableFields(firstDocument);
			tableFields.forEach(table -> lineItemsToEntities(table, entities, ocrPages));
		}

		if (result.getKeyValuePairs() != null) {
			for (DocumentKeyValuePair pair : result.getKeyValuePairs())
				keyValuePairToEntity(pair, entities, ocrPages);
		}

		// Tables that lack a row made entirely of column headers are dropped, since their columns
		// would have no names.
		if (result.getTables() != null) {
			result.getTables()
					.stream().map(table -> new FormRecognizerGenericTable(table))
					.filter(t -> t.hasColumnHeaders())
					.forEach(table -> genericTableToEntities(table, entities, ocrPages));
		}

		// The entity set is copied into a list, so entity order follows the set's iteration order
		// rather than extraction order.
		List<EntityExtractionData.PageInfo> pageInfos = ocrPages.stream().map(p -> new EntityExtractionData.PageInfo(p.page, p.getRotation())).collect(Collectors.toList());
		return new EntityExtractionData(pageInfos, new ArrayList<>(entities));
	}

	/**
	 * Returns null when there is no Items field or when it is not a LIST. The resulting table has
	 * unprefixed column names.
	 */
	private FormRecognizerLineItemsTable getLineItemsTable(AnalyzedDocument document) {
		DocumentField lineItemsField = document.getFields().get("Items");
		if (lineItemsField == null)
			return null;
		if (!lineItemsField.getType().equals(DocumentFieldType.LIST))
			return null;

		return new FormRecognizerLineItemsTable(lineItemsField);
	}

	private ArrayList<FormRecognizerLineItemsTable> getTableFields(AnalyzedDocument document) {
		ArrayList<FormRecognizerLineItemsTable> extractedTableFields = new ArrayList<>();
		document.getFields().forEach((name, field) -> {
			if (field != null && field.getType().equals(DocumentFieldType.LIST) && field.getValueAsList() != null)
				extractedTableFields.add(new FormRecognizerLineItemsTable(field, name));
		});
		return extractedTableFields;
	}

	/**
	 * Turns each table column into one entity flagged true, with one multi-value per row in row
	 * order. A missing field, or one without bounding regions, adds null, so the n-th value of
	 * every column still refers to the n-th row.
	 */
	private void lineItemsToEntities(FormRecognizerLineItemsTable liTable, Set<ExtractedEntity> entities,
	                                 List<OcrPageHelper> ocrPages) {
		for (int col = 0; col < liTable.getColumnCount(); col++) {
			String columnName = liTable.getColumnName(col);

			ExtractedEntity entity = new ExtractedEntity(columnName, true);

			for (int row = 0; row < liTable.getRowCount(); row++) {
				DocumentField field = liTable.getFieldAt(row, col);
				// field can be null if the data could not be detected in the source document
				if (field != null) {
					if (field.getBoundingRegions() == null || field.getBoundingRegions().size() <= 0) {
						entity.addMultiValue(null);
					} else {
						// Only the first region is used, so a value spanning pages is placed on
						// its first page.
						BoundingRegion valueRegion = field.getBoundingRegions().get(0);
						int pageNo = valueRegion.getPageNumber() - 1;
						// A missing confidence becomes 0 and is stored on both the block and the
						// value.
						float effectiveConfidence = field.getConfidence() == null ? 0f : field.getConfidence().floatValue();

						OcrBlock valueBlock = ocrPages.get(pageNo).addBlock(valueRegion, field.getContent());
						valueBlock.setConfidence(effectiveConfidence);

						EntityValue value = new EntityValue(valueBlock);
						value.setConfidence(effectiveConfidence);
						setNormalizedValue(value, field);
						entity.addMultiValue(value);
					}
				} else {
					entity.addMultiValue(null);
				}
			}

			if (entity.getValueCount() > 0)
				entities.add(entity);
		}
	}

	/**
	 * Makes one entity per header column, named by the header text, with the header's first region
	 * as its label. No confidence is read from the cells, so blocks and values are given 1.0.
	 */
	private void genericTableToEntities(FormRecognizerGenericTable table, Set<ExtractedEntity> entities,
	                                    List<OcrPageHelper> ocrPages) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			DocumentTableCell headerCell = table.getHeaderCell(col);
			String columnName = headerCell.getContent();

			ExtractedEntity entity = new ExtractedEntity(columnName, false);
			if (headerCell.getBoundingRegions() != null && headerCell.getBoundingRegions().size() > 0) {
				BoundingRegion labelRegion = headerCell.getBoundingRegions().get(0);
				int labelPageNo = labelRegion.getPageNumber() - 1;
				OcrBlock labelBlock = ocrPages.get(labelPageNo).addBlock(labelRegion, headerCell.getContent());
				labelBlock.setConfidence(1.0);
				entity.setLabel(labelBlock);
			}

			for (int row = 0; row < table.getRowCount(); row++) {
				DocumentTableCell field = table.getCellAt(row, col);
				// Unlike line items, a missing cell or one without regions is skipped rather than stored
				// as null, so rows of different columns need not line up.
				if (field == null || field.getBoundingRegions() == null || field.getBoundingRegions().size() <= 0)
					continue;

				BoundingRegion valueRegion = field.getBoundingRegions().get(0);
				int pageNo = valueRegion.getPageNumber() - 1;
				OcrBlock valueBlock = ocrPages.get(pageNo).addBlock(valueRegion, field.getContent());
				valueBlock.setConfidence(1.0);

				EntityValue value = new EntityValue(valueBlock);
				value.setConfidence(1.0f);
				entity.addMultiValue(value);
			}

			if (entity.getValueCount() > 0)
				entities.add(entity);
		}
	}


	/**
	 * Names nested fields with dots, so parent Address and child City give Address.City. LIST and
	 * MAP children are skipped, so only scalar fields reach fieldToEntity from here.
	 */
	private static void fieldmapToEntities(String parentFieldName, Map<String, DocumentField> fields, Set<ExtractedEntity> entities,
	                                       List<OcrPageHelper> ocrPages, boolean fromSchema) {
		fields.forEach((childFieldName, fieldValue) -> {
			String fieldName = StringUtils.nullOrEmpty(parentFieldName) ? childFieldName : parentFieldName + "." + childFieldName;
			if (fieldValue == null)
				return;

			// embedded lists and maps are not written out here
			if (!fieldValue.getType().equals(DocumentFieldType.LIST)
					&& !fieldValue.getType().equals(DocumentFieldType.MAP)) {
				fieldToEntity(fieldName, fieldValue, entities, ocrPages, fromSchema);
			}
		});
	}

	private static void fieldsToEntity(String parentFieldName, List<DocumentField> fieldValues, Set<ExtractedEntity> entities,
	                                   List<OcrPageHelper> ocrPages, boolean fromSchema) {
		for (int i = 0; i < fieldValues.size(); ++i) {
			DocumentField fieldValue = fieldValues.get(i);
			// List elements get 1-based bracket suffixes, so a list named Items yields Items[1],
			// Items[2], and so on.
			fieldToEntity(parentFieldName + "[" + (i + 1) + "]", fieldValue, entities, ocrPages, fromSchema);
		}
	}

	/**
	 * Recurses for LIST and MAP. Any other type becomes one single-value entity, but only when its
	 * value is non-null.
	 */
	private static void fieldToEntity(String fieldName, DocumentField fieldValue, Set<ExtractedEntity> entities,
	                                  List<OcrPageHelper> ocrPages, boolean fromSchema) {
		if (fieldValue.getType().equals(DocumentFieldType.LIST)) {
			fieldsToEntity(fieldName, fieldValue.getValueAsList(), entities, ocrPages, fromSchema);
		} else if (fieldValue.getType().equals(DocumentFieldType.MAP)) {
			fieldmapToEntities(fieldName, fieldValue.getValueAsMap(), entities, ocrPages, fromSchema);
		} else {
			// only supposed to add non-null values
			if (fieldValue.getValue() != null) {
				ExtractedEntity entity = new ExtractedEntity(fieldName, fromSchema);
				// Missing regions count as none, and the entity is then added with a name and no
				// value.
				List<BoundingRegion> boundingRegions = Optional.ofNullable(fieldValue.getBoundingRegions()).orElse(Collections.emptyList());
				// A scalar has at most one value block, so a second region aborts the whole
				// conversion.
				if (boundingRegions.size() > 1)
					throw new IllegalArgumentException("Unsupported: SINGLE field has multiple bounding regions");
				for (BoundingRegion boundingRegion : boundingRegions) {
					OcrPageHelper ocrPage = ocrPages.get(boundingRegion.getPageNumber() - 1);
					OcrBlock valueBlock = ocrPage.addBlock(boundingRegion, StringUtils.nullToEmpty(fieldValue.getContent()));
					EntityValue entityValue = new EntityValue(valueBlock);
					entityValue.setConfidence(fieldValue.getConfidence());
					// Throws UnsupportedOperationException for types that setNormalizedValue does
					// not map, which also aborts the conversion.
					setNormalizedValue(entityValue, fieldValue);
					entity.setConfidence(fieldValue.getConfidence());
					entity.setSingleValue(entityValue);
				}
				entities.add(entity);
			}
		}
	}

	/**
	 * Builds an entity named by the key text, with the key block as its label and the value block
	 * as its single value, both taking the pair's confidence. Pairs without a key, without a
	 * value, or without regions on either side are dropped.
	 */
	private static void keyValuePairToEntity(DocumentKeyValuePair kvPair, Set<ExtractedEntity> entities, List<OcrPageHelper> pages) {
		DocumentKeyValueElement label = kvPair.getKey();
		if (label == null)
			return;

		List<BoundingRegion> labelRegions = label.getBoundingRegions();
		if (labelRegions == null || labelRegions.size() < 1)
			return;

		BoundingRegion labelRegion = labelRegions.get(0);
		int labelPage = labelRegion.getPageNumber() - 1;
		OcrBlock labelBlock = pages.get(labelPage).addBlock(labelRegion, StringUtils.nullToEmpty(label.getContent()));


		DocumentKeyValueElement value = kvPair.getValue();
		// The key block has already been added to its page by this point, so a pair without a
		// usable value still leaves that block on the page.
		if (value == null)
			return;

		List<BoundingRegion> valueRegions = value.getBoundingRegions();
		if (valueRegions == null || valueRegions.size() < 1)
			return;

		BoundingRegion valueRegion = valueRegions.get(0);
		int valuePage = valueRegion.getPageNumber() - 1;
		OcrBlock valueBlock = pages.get(valuePage).addBlock(valueRegion, StringUtils.nullToEmpty(value.getContent()));

		EntityValue entityValue = new EntityValue(valueBlock);
		entityValue.setConfidence(kvPair.getConfidence());

		ExtractedEntity entity = new ExtractedEntity(label.getContent(), false);
		entity.setLabel(labelBlock);
		entity.setSingleValue(entityValue);
		entity.setConfidence(kvPair.getConfidence());
		entities.add(entity);
	}

	/**
	 * Copies the field's typed value into the setter that matches its field type. Every type not
	 * listed here, including LIST and MAP, throws.
	 */
	private static void setNormalizedValue(EntityValue ev, DocumentField fv) {
		if (fv.getType().equals(DocumentFieldType.DATE)) {
			ev.setDateValue(fv.getValueAsDate());
		} else if (fv.getType().equals(DocumentFieldType.TIME)) {
			ev.setTimeValue(fv.getValueAsTime());
		} else if (fv.getType().equals(DocumentFieldType.DOUBLE)) {
			ev.setNumberValue(fv.getValueAsDouble());
		} else if (fv.getType().equals(DocumentFieldType.LONG)) {
			ev.setNumberValue(fv.getValueAsLong());
		} else if (fv.getType().equals(DocumentFieldType.STRING)) {
			ev.setStringValue(fv.getValueAsString());
		} else if (fv.getType().equals(DocumentFieldType.COUNTRY_REGION)) {
			ev.setStringValue(fv.getValueAsCountry());
		} else if (fv.getType().equals(DocumentFieldType.PHONE_NUMBER)) {
			ev.setStringValue(fv.getValueAsPhoneNumber());
		} else if (fv.getType().equals(DocumentFieldType.CURRENCY)) {
			CurrencyValue cv = fv.getValueAsCurrency();
			String strValue = null;
			if (cv != null) {
				// The amount comes first and the symbol follows after a space: amount 12.5 with
				// symbol $ gives "12.5 $", and with no symbol just "12.5".
				StringBuilder b = new StringBuilder();
				b.append(cv.getAmount());
				if (cv.getSymbol() != null)
					b.append(' ').append(cv.getSymbol());
				strValue = b.toString();
			}
			ev.setStringValue(strValue);
		} else if (fv.getType().equals(DocumentFieldType.SIGNATURE)) {
			ev.setStringValue(fv.getValueAsSignature() == null ? null : fv.getValueAsSignature().toString());
		} else if (fv.getType().equals(DocumentFieldType.ADDRESS)) {
			// Addresses store their raw text rather than a structured value.
			ev.setStringValue(fv.getContent());
		} else if (fv.getType().equals(DocumentFieldType.SELECTION_MARK)) {
			ev.setStringValue(fv.getValueAsSelectionMark() == null ? null : fv.getValueAsSelectionMark().toString());
		} else {
			throw new UnsupportedOperationException(String.format("Field type %s is not supported as single value field", fv.getType()));
		}
	}

	/**
	 * Maps a rectangle in unit (0–1) coordinates to its position after the page is turned by 90,
	 * 180 or 270 degrees; any other angle returns the input. For example, at 90 the values x 0.1,
	 * y 0.2, width 0.3, height 0.4 give x 0.4, y 0.1, width 0.4, height 0.3.
	 */
	private Rectangle2D.Double rotateRect(Rectangle2D.Double r, int angle) {
		switch (angle) {
			case 90:
				return new Rectangle2D.Double(1 - r.y - r.height, r.x, r.height, r.width);
			case 180:
				return new Rectangle2D.Double(1 - r.x - r.width, 1 - r.y - r.height, r.width, r.height);
			case 270:
				return new Rectangle2D.Double(r.y, 1 - r.x - r.width, r.height, r.width);
			default:
				return r;
		}
	}

	/**
	 * Owns one OcrPage and a G2DHelper that maps service coordinates back onto that page. addBlock
	 * both creates each block and adds it to the page.
	 */
	private static class OcrPageHelper {
		private final OcrPage page;
		private final double rotation;
		private final G2DHelper helper;

		public OcrPageHelper(DocumentPage docPage) {
			this.page = new OcrPage();
			// The page angle is kept as reported. It is passed negated to the helper and reported
			// unchanged through PageInfo.
			this.rotation = docPage.getAngle().floatValue();

			float width = docPage.getWidth();
			float height = docPage.getHeight();

			int rot = G2DUtils.getOrientation(rotation);
			// When the orientation for the angle is not a multiple of 180, width and height are
			// swapped before the helper is built.
			boolean swapDims = rot % 180 > 0;

			this.helper = new G2DHelper(swapDims ? height : width, swapDims ? width : height, -rotation);
		}

		public double getRotation() {
			return this.rotation;
		}

		public OcrBlock addBlock(BoundingRegion region, String text) {
			OcrBlock newBlock = new OcrBlock(text);
			// transform every polygon point and take the axis-aligned bounds, normalized to page size
			List<Point2D> transformed = new ArrayList<>();
			List<Point> points = region.getBoundingPolygon();
			for (int i = 0; i < points.size(); i++) {
				transformed.add(helper.untranslatePoint(new Point2D.Double(points.get(i).getX(), points.get(i).getY())));
			}
			// An empty polygon makes this call throw IndexOutOfBoundsException.
			Point2D first = transformed.get(0);

			double top = first.getY();
			double left = first.getX();
			double right = first.getX();
			double bottom = first.getY();

			for (Point2D p : transformed) {
				double px = p.getX();
				double py = p.getY();
				if (px < left) left = px;
				if (py < top) top = py;
				if (px > right) right = px;
				if (py > bottom) bottom = py;
			}

			// Dividing by the helper's dimensions makes the box relative to the page: left 1.7 on
			// a helper width of 8.5 gives x 0.2.
			newBlock.setbBox(new Rectangle2D.Double(left / helper.getWidth(), top / helper.getHeight(), (right - left) / helper.getWidth(), (bottom - top) / helper.getHeight()));

			page.add(newBlock);
			return newBlock;
		}
	}
}
