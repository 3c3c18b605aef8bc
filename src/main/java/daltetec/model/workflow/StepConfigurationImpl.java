/*
 * Abstract base for step configurations. It stores a script string and defines copying, emptiness
 * and index-class hooks for the subclasses. equalsWithStepConfiguration compares the exact runtime
 * class and the script, and subclasses extend it.
 */
package daltetec.model.workflow;

import com.miriria.workflow.StepConfiguration;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public abstract class StepConfigurationImpl extends AbstractUuidEntity implements StepConfiguration  {
	
	/**
	 * Starts as "", so a new instance's script counts as empty and matches a default instance.
	 */
	private String script = "";
	
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}
	/** Returns true if the script is null or only consists of an empty string (ignoring
	 * whitespaces).
	 */
	public boolean isScriptEmpty() {
		if(script == null)
			return true;
		if(script.trim().isEmpty())
			return true;
		return false;
	}
	

	@Override
	public StepConfigurationImpl clone() {
		return (StepConfigurationImpl)super.clone();
	}
	
	@Override
	public StepConfigurationImpl backup() {
		return (StepConfigurationImpl)super.backup();
	}
	
	public abstract StepConfigurationImpl duplicateInJob(Job job);
	public abstract boolean isEmptyConfiguration();
	public abstract boolean usesIndexClass(IndexClass ic);
	public abstract void removeIndexClass(IndexClass ic);
	
	public boolean equalsWithStepConfiguration(StepConfigurationImpl o) {
		if(o == null) {
			return false;
		}
		// The exact class is required, not a subclass, which lets overriding subclasses cast their
		// argument safely.
		if(this.getClass().equals(o.getClass()) == false) {
			return false;
		}
		
		StepConfigurationImpl s = o;
		
		// Two null scripts count as equal, but null and "" do not.
		if(script == null) {
			if(s.script != null) {
				return false;
			}
		}
		else {
			if(script.equals(s.script) == false) {
				return false;
			}
		}
		
		return true;
	}
	
}
