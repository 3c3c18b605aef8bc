package scanclient.model.index;

import java.util.Objects;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.DataSourceDef;

/**
 * Database statement of an index class, run against a data source (e.g. to look up or store
 * field values). Values go into the statement as parameters.
 */
public class DbAction extends AbstractUuidEntity {

	private static final long serialVersionUID = -4893532271690012264L;

	private String name = "";
	private DataSourceDef dataSource = null;
	private String sql = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataSourceDef getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSourceDef dataSource) {
		this.dataSource = dataSource;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public boolean usesDatasource(DataSourceDef dsd) {
		return dataSource != null && dataSource.equals(dsd);
	}

	public boolean equalsWithDbAction(DbAction other) {
		return other != null && Objects.equals(name, other.name) && Objects.equals(dataSource, other.dataSource)
				&& Objects.equals(sql, other.sql);
	}

	@Override
	public String toString() {
		return name;
	}
}
