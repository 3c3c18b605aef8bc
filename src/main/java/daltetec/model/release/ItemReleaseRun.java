/*
 * Stores the release of one work node within a batch release run: the node id, the parent run id,
 * the active release configurations, the finish configurations and a map of serializable state.
 * The three-argument constructor takes relConfigs from the node's index class for the current
 * step's export configuration and starts finConfigs as an empty list.
 */
package daltetec.model.release;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.WNode;
import scanclient.model.index.IndexClass;

import daltetec.model.workflow.ExportStepConfiguration;
import daltetec.model.workflow.ProcessImpl;

public class ItemReleaseRun extends AbstractVersionedEntity {
    private long wnodeId;
    private long batchReleaseRunId;      // parent Release

	private List<ReleaseConfiguration> relConfigs;
	private List<ReleaseConfiguration> finConfigs;
	
	/**
	 * Values must be Serializable; the map starts empty, even for instances made with the
	 * no-argument constructor.
	 */
	private Map<String, Serializable> state=new HashMap<String, Serializable>();

    /**
     * Leaves both configuration lists null until a setter or the persistence layer fills them.
     */
    public ItemReleaseRun() {
	}
    
	public ItemReleaseRun(WNode wn, long batchReleaseRunId, ProcessImpl pi) {
		wnodeId=wn.getId();
		
		this.batchReleaseRunId=batchReleaseRunId;
		this.finConfigs = new ArrayList<>();
		
		IndexClass ic = wn.getIndexClass();
		// Throws ClassCastException if the current step's configuration is not an
		// ExportStepConfiguration.
		ExportStepConfiguration esc = ((ExportStepConfiguration) pi.getStepCurrent().getConfiguration());
		// A node without an index class gets an empty list rather than null.
		relConfigs = ic != null?ic.getActiveReleaseConfigurations(esc):new ArrayList<>();
	}

	public long getWnodeId() {
		return wnodeId;
	}
	public void setWnodeId(long wnodeId) {
		this.wnodeId = wnodeId;
	}
	
    public long getBatchReleaseRunId() {
		return batchReleaseRunId;
	}
    public void setBatchReleaseRunId(long batchReleaseRunId) {
		this.batchReleaseRunId = batchReleaseRunId;
	}

	public List<ReleaseConfiguration> getFinConfigs() {
		return finConfigs;
	}
	public void setFinConfigs(List<ReleaseConfiguration> finConfigs) {
		this.finConfigs = finConfigs;
	}
	public List<ReleaseConfiguration> getRelConfigs() {
		return relConfigs;
	}
	private void setRelConfigs(List<ReleaseConfiguration> relConfigs) {
		this.relConfigs = relConfigs;
	}
	public Map<String, Serializable> getState() {
		return state;
	}
	public void setState(Map<String, Serializable> state) {
		this.state = state;
	}
	
	
	
	
}
