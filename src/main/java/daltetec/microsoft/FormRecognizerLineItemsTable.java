/*
 * Turns a LIST field whose items are MAP fields into a table, where each distinct key across all
 * items is a column and each MAP item is a row. Columns are filled item by item and padded with
 * null, so every column has one entry per MAP item and rows line up across columns. Items that are
 * not MAPs are skipped and do not count as rows.
 */
package daltetec.microsoft;

import com.azure.ai.formrecognizer.documentanalysis.models.DocumentField;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FormRecognizerLineItemsTable {
	private String tableName;
	private List<String> columnNames;
	private ArrayList<ArrayList<DocumentField>> columns;

	public FormRecognizerLineItemsTable(DocumentField lineItemsField) {
		this(lineItemsField, null);
	}

	public FormRecognizerLineItemsTable(DocumentField lineItemsField, String tableName) {
		this.tableName = tableName;
		int rowCount = lineItemsField.getValueAsList().size();
		Map<String,ArrayList<DocumentField>> columnsMap = new HashMap<>();

		// get all column names
		Set<String> allColumnNames = lineItemsField.getValueAsList().stream().filter(
				li -> li.getType().equals(DocumentFieldType.MAP))
				.flatMap(df -> {
					Map<String,DocumentField> valueAsMap = df.getValueAsMap();
					if (valueAsMap != null)
						return valueAsMap.keySet().stream();
					else
						return Stream.empty();
				}).collect(Collectors.toSet());

		// Every key is registered up front, so the lookup below always finds a column.
		allColumnNames.forEach( s -> {
			ArrayList<DocumentField> previous = columnsMap.put(s, new ArrayList<>());
		});

		int lineItemCount = 0;
		for (DocumentField lineItem : lineItemsField.getValueAsList()) {
			if (lineItem.getType().equals(DocumentFieldType.MAP)) {
				++lineItemCount;

				Map<String,DocumentField> valueAsMap = lineItem.getValueAsMap();
				if (valueAsMap != null) {
					valueAsMap.forEach( (name, field) -> {
						ArrayList<DocumentField> column = columnsMap.get(name);
						column.add(field);
					});
				}

				// add empty values for missing column values
				for (ArrayList<DocumentField> column : columnsMap.values()) {
					// Pads the columns for which this item has no key: items {Desc, Amount}
					// followed by {Desc} leave Amount as [a1, null].
					while (column.size() < lineItemCount) {
						column.add(null);
					}
				}
			}
		}

		this.columnNames = new ArrayList<>();
		this.columns = new ArrayList<>();

		// Column order follows the key set's iteration order, not the order in which keys appear
		// in the items. With a table name, a key such as Amount becomes Lines.Amount for a table
		// named Lines.
		allColumnNames.forEach( name -> {
			this.columnNames.add(tableName != null ? String.format("%s.%s", tableName, name) : name);
			this.columns.add(columnsMap.get(name));
		});
	}

	/**
	 * Assumes at least one column exists. The converter calls it only inside a loop over the
	 * columns.
	 */
	public int getRowCount() { return columns.get(0).size(); }
	public int getColumnCount() { return columns.size(); }
	public String getColumnName(int column) { return columnNames.get(column); }
	public DocumentField getFieldAt(int row, int column) {
		return columns.get(column).get(row);
	}

}
