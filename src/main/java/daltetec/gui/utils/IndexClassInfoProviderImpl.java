/*
 * Supplies index field information for one index class. When that class is a batch class attached
 * to a job, it also builds a map covering every index class of the job. The constructor fills the
 * map once; getIndexFieldsInformation builds the own class's fields again on each call. The class
 * type and folder-level use come from the index class's subtype and from the job's folder-level
 * setting.
 */
package daltetec.gui.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.Job;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;

import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider2;

/**
 * Info provider for an index class and, through its job, all related index classes
 */
public class IndexClassInfoProviderImpl implements IInfoProvider2 {

    protected final IndexClass IC;
    /**
     * A LinkedHashMap keeps entries in the order of the class list given to
     * populateIndexFieldsInformation.
     */
    protected Map<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> fieldsMap = new LinkedHashMap<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>>();

    public IndexClassInfoProviderImpl(IndexClass IC) {
        this.IC = IC;

        /*
         * Check if we have Job installed
         */
        Job job = (IC instanceof BatchClass) ? ((BatchClass)IC).getJob() : null;
        /*
         * Collect all ICs
         */
        List<IndexClass> allICs = new ArrayList<IndexClass>();
        // Only a BatchClass can supply a job; any other class, or a batch without a job, yields a
        // one-entry map.
        if (job != null)
            allICs.addAll(job.getAllIndexClasses());
        else
            allICs.add(IC);
        /*
         * Populate the map of index class info to its fields
         */
        populateIndexFieldsInformation(allICs);
    }


    protected void populateIndexFieldsInformation(List<IndexClass> ICs) {
        for (IndexClass IC : ICs) {
            List<IInfoProvider.IField> fields = DynaVarsTreeUtils.createIndexFieldsInfoForIndexClass(IC);

            /**
             * Number of levels above the index class
             */
            int levelsAbove = (IC instanceof DocumentClass) ? 1 :
            	((IC instanceof FolderClass) ? 2 :
                ((IC instanceof BatchClass) ? 
                		((((BatchClass)IC).getJob() != null && ((BatchClass)IC).getJob().isUseFolderLevel()) ? 3 : 2) : 0));
            fieldsMap.put(
            		DynaVarsTreeUtils.createIndexClassInfo(IC, levelsAbove),
                    fields);
        }
    }

    public final List<IInfoProvider.IField> getIndexFieldsInformation() {
        // Built fresh from IC on each call rather than taken from fieldsMap.
        return DynaVarsTreeUtils.createIndexFieldsInfoForIndexClass(IC);
    }

    @Override
    public final Map<IInfoProvider2.IndexClassInfo, List<IInfoProvider.IField>> getMultiIndexFieldsInformation() {
        return fieldsMap;
    }


    public final IInfoProvider.IndexClassType getClassType() {
        // Any class that is neither a document nor a folder class is reported as BATCH.
        return (IC instanceof DocumentClass) ? IInfoProvider.IndexClassType.DOCUMENT :
            		(IC instanceof FolderClass) ? IInfoProvider.IndexClassType.FOLDER : IInfoProvider.IndexClassType.BATCH;
    }

    public boolean usesFolderLevel() {
        return (IC instanceof FolderClass) ||
                ((IC instanceof BatchClass) && ((BatchClass)IC).getJob() != null && ((BatchClass)IC).getJob().isUseFolderLevel());

    }

    public IndexClass getIC() {
        return IC;
    }

    /**
     * Default implementation.
     */
    public List<String> getDefaultVars() {
        List<String> vars = new ArrayList<String>();
        for (DynaFieldEvaluator.VAR var : DynaFieldEvaluator.VAR.values()) {
            String s = DynaFieldEvaluator.getFriendlyStringForVar(var, IC);
            vars.add(s);
        }
        // One friendly string per VAR value, sorted alphabetically.
        Collections.sort(vars);
        return vars;
    }

    public List<IInfoProvider.IOutVar> getPreviousOutVars() {
        // Always a new, empty list.
        return new ArrayList<IInfoProvider.IOutVar>();
    }

}
