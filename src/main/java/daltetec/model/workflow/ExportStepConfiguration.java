/*
 * Holds export settings per index class in a map keyed by IndexClass, where each
 * IndexClassReleaseConf supplies its own key through getIndexClass when added. duplicateInJob and
 * backup both install a fresh map in the copy and refill it through addIndexClassReleaseConf with
 * per-entry duplicates or backups, so the copy gets its own entry objects. Equality, emptiness and
 * usage checks walk these entries, and removeIndexClass drops one.
 */
package daltetec.model.workflow;

import java.util.HashMap;
import java.util.Map;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassReleaseConf;

import daltetec.model.release.ExportStepReleaseConfiguration;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;

/**
 * Configuration of an export step. Multiple configurations for different index class sets are possible.
 */
public class ExportStepConfiguration extends StepConfigurationImpl {
    /**
     * Lookups depend on IndexClass equals and hashCode. Entries added through
     * addIndexClassReleaseConf are keyed by their own getIndexClass.
     */
    private Map<IndexClass, IndexClassReleaseConf> indexClassConfs = new HashMap<>();

    public Map<IndexClass, IndexClassReleaseConf> getIndexClassConfs() {
        return indexClassConfs;
    }

    /**
     * Private, and used only by duplicateInJob and backup to give a copy its own map before
     * refilling it.
     */
    private void setIndexClassConfs(final Map<IndexClass, IndexClassReleaseConf> indexClassConfs) {
        this.indexClassConfs = indexClassConfs;
    }

    /**
     * Returns configuration in case of index class set identified by <code>ic</code>.
     *
     * @param ic
     *            index class identifying configuration
     * @return configuration of the specified <code>ic</code> or <code>null</code> if it is not found
     */
    public IndexClassReleaseConf getIndexClassReleaseConf(final IndexClass ic) {
        // Returns null when no entry exists for ic, and also when a null key or value was stored.
        return indexClassConfs.get(ic);
    }

    /**
     * Adds new object <code>indexClassReleaseConf</code>.
     * 
     * @param indexClassReleaseConf
     *            Release configuration of one index class set
     */
    public void addIndexClassReleaseConf(final IndexClassReleaseConf indexClassReleaseConf) {
        // A null argument is ignored, and an entry whose index class is already present replaces
        // the earlier one.
        if (indexClassReleaseConf != null) {
            indexClassConfs.put(indexClassReleaseConf.getIndexClass(), indexClassReleaseConf);
        }
    }

    @Override
    public void removeIndexClass(final IndexClass ic) {
        indexClassConfs.remove(ic);
    }

    @Override
    public ExportStepConfiguration duplicateInJob(final Job job) {
        final ExportStepConfiguration clone = (ExportStepConfiguration) super.clone();
        // A fresh map sized to the current entry count is installed first, so the copy holds only
        // the duplicates produced below.
        clone.setIndexClassConfs(new HashMap<>(indexClassConfs.size()));
        for (final IndexClassReleaseConf confs : indexClassConfs.values()) {
            // Each duplicate is keyed by the index class it reports, not by the original key. A
            // null duplicate is skipped by addIndexClassReleaseConf.
            clone.addIndexClassReleaseConf(confs.duplicateInJob(job));
        }

        return clone;
    }

    @Override
    public ExportStepConfiguration backup() {
        final ExportStepConfiguration backupClone = (ExportStepConfiguration) super.backup();
        backupClone.setIndexClassConfs(new HashMap<>(this.indexClassConfs.size()));

        for (final IndexClassReleaseConf conf : indexClassConfs.values()) {
            backupClone.addIndexClassReleaseConf(conf.backup());
        }

        return backupClone;
    }

    @Override
    public boolean equalsWithStepConfiguration(final StepConfigurationImpl obj) {
        if (!super.equalsWithStepConfiguration(obj))
            return false;

        final ExportStepConfiguration other = (ExportStepConfiguration) obj;
        // The same map reference, including both null, means equal; exactly one null map means
        // unequal.
        if (indexClassConfs == other.indexClassConfs)
            return true;
        if (indexClassConfs == null)
            return false;
        if (other.indexClassConfs == null)
            return false;

        // With equal sizes, each key of this map is looked up in the other. For example, {A->x}
        // against {B->y} finds no entry for A, x is non-null, and the result is false.
        if (indexClassConfs.size() != other.indexClassConfs.size())
            return false;
        for (final IndexClass ic : indexClassConfs.keySet()) {
            final IndexClassReleaseConf thisIcrc = indexClassConfs.get(ic);
            final IndexClassReleaseConf otherIcrc = other.indexClassConfs.get(ic);
            // The same object, or null on both sides, needs no deeper comparison.
            if (thisIcrc == otherIcrc)
                continue;
            if (thisIcrc == null || otherIcrc == null)
                return false;
            if (!thisIcrc.equalsWithIndexClassReleaseConf(otherIcrc))
                return false;
        }

        return true;
    }

    public void removeDeletedReleaseConfigurations() {
        for (final IndexClassReleaseConf conf : indexClassConfs.values()) {
            // Delegates to every entry; the entries themselves stay in the map.
            conf.removeDeletedReleaseConfigurations();
        }
    }

    @Override
    public boolean isEmptyConfiguration() {
        // Empty means an empty inherited script and no entry reporting a non-empty configuration.
        // A null map or a map with no entries therefore counts as empty.
        if (!super.isScriptEmpty())
            return false;

        if (indexClassConfs != null) {
            for (final IndexClassReleaseConf conf : indexClassConfs.values()) {
                if (!conf.isEmptyConfiguration())
                    return false;
            }
        }

        return true;
    }

    @Override
    public boolean usesIndexClass(final IndexClass ic) {
        if (indexClassConfs == null)
            return false;
        if (!indexClassConfs.containsKey(ic))
            return false;
        return true;
    }

    /**
     * True as soon as any release configuration of any entry has a destination equal to the
     * argument. Each entry's getReleaseConfiguration and getDestination must be non-null, or this
     * throws NullPointerException.
     */
    public boolean usesReleaseDestination(final ReleaseDestination destination) {
        for (final IndexClassReleaseConf conf : indexClassConfs.values()) {
            for (final ExportStepReleaseConfiguration configuration : conf.getStepConfs()) {
                final ReleaseConfiguration releaseConf = configuration.getReleaseConfiguration();
                if (releaseConf.getDestination().equals(destination)) {
                    return true;
                }
            }
        }

        return false;
    }
}
