/*
 * Collects image file names from custom indexing forms, and finds or rewrites references to
 * renamed fields in those forms, in each case by wrapping the form text in a
 * CustomFormComprehension. Forms come from two places: index classes (for a document class, also
 * each of its non-deleted form types) and the per-class configurations of a job's index steps. The
 * Job variant of getImages reuses the IndexClass variant for class-level forms, while the Job
 * variant of fixRenamedFields reads step configurations alone. The fix methods write rewritten
 * forms back into the objects they were given and save nothing themselves.
 */
package daltetec.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.Job;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassConf;
import scanclient.model.index.IndexStepConf;

import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowUtils;

/**
 * Utility class for custom forms
 */
public class CustomFormUtils {
    /**
     * Shared logger; every form checked or fixed is reported at debug level, so per-form findings
     * are visible only with debug logging enabled.
     */
    private static final Logger LOG = LogManager.getLogger(CustomFormUtils.class);

    /**
     * Get all custom form images from an IndexClass but only the explicit form images
     * @param indexClass Index Class
     * @return List of image file names
     */
    public static List<String> getImages(IndexClass indexClass) {
        // A plain list is used, so an image used by several forms appears once per form; the class
        // form's images come first, then each form type's in getNonDeletedFormTypes order.
        List<String> result = new ArrayList<>();
        CustomFormComprehension cfc = new CustomFormComprehension(indexClass.getCustomIndexingForm());
        result.addAll(cfc.getImageFiles());
        if (indexClass instanceof DocumentClass) {
            // Deleted form types are skipped, so their images are not collected.
            ArrayList<FormType> list = ((DocumentClass) indexClass).getNonDeletedFormTypes();
            for (FormType ft : list) {
                cfc = new CustomFormComprehension(ft.getCustomIndexingForm());
                result.addAll(cfc.getImageFiles());
            }
        }
        return result;
    }

    /**
     * Gets all images from an index step, batch index class
     * @param job Job
     * @param includeIndexClasses Whether Index Classes must be examined
     * @return List with image file names
     */
    public static List<String> getImages(Job job, boolean includeIndexClasses) {
        // Class-level and step-level images go into one list with no de-duplication.
        List<String> result = new ArrayList<>();
        // Example: with includeIndexClasses false and no batch index class, nothing is added here
        // and the list is filled from index steps alone.
        if (includeIndexClasses) {
            for (IndexClass ic : job.getAllIndexClasses()) {
                result.addAll(getImages(ic));
            }
        } else {
            // When the batch index class is a DocumentClass, its form types are covered too
            // through getImages(IndexClass).
            if (job.getBatchIndexClass()!=null)
                result.addAll(getImages(job.getBatchIndexClass()));
        }

        // Find Index Classes used in index steps
        for (StepImpl step : job.getWorkflow().getAllSteps()) {
            // The step walk runs whatever includeIndexClasses is, so step-level forms are always
            // included; steps with no configuration or a non-index configuration add nothing.
            if (step.getConfiguration()!=null) {
                if (step.getConfiguration() instanceof IndexStepConf) {
                    IndexStepConf stepConf = (IndexStepConf)step.getConfiguration();
                    Collection<IndexClassConf> icc = stepConf.getIndexClassConfMap().values();
                    for (IndexClassConf conf : icc) {
                        // Step configurations hold form strings of their own, read here instead of
                        // the index class's form; null means no class-level form is set for this
                        // step.
                        String icf = conf.getIndexClassCIF();
                        if (icf!=null) {
                            CustomFormComprehension cfc = new CustomFormComprehension(icf);
                            result.addAll(cfc.getImageFiles());
                        }
                        // Loop through document form types
                        if (conf.getFormTypeCIFs()!=null) {
                            // The map keys are not needed for images, so only the form strings are
                            // read.
                            for (String form :  conf.getFormTypeCIFs().values()) {
                                CustomFormComprehension cfc = new CustomFormComprehension(form);
                                result.addAll(cfc.getImageFiles());
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks if renamed fields are found. Tests for
     * <ol>
     *     <li>Index class</li>
     *     <li>For document class, the document form class</li>
     * </ol>
     * @param indexClass Index class
     * @return Returns TRUE is renamed fields were found
     */
    public static boolean customFormHasRenamedFields(IndexClass indexClass) {
        // Once set to true it stays true; the loop does not stop early, so every form is still
        // checked and its findings logged.
        boolean result = false;
        // index class custom form
        if (indexClass.getCustomIndexingForm()!=null) {
            LOG.debug("Checking custom form for index class {}", indexClass.getName());
            CustomFormComprehension cfc = new CustomFormComprehension(indexClass.getCustomIndexingForm());
            // Each entry pairs a field with the name it is found under in the form, as the log
            // lines below show; an empty map means nothing was renamed.
            Map<Field, String> fieldMap = cfc.hasRenamedFields(indexClass);
            if (fieldMap.size()>0) {
                LOG.debug("Found {} renamed fields in custom form for index class {}",
                        fieldMap.size(), indexClass.getName());
                for (Map.Entry<Field, String> e: fieldMap.entrySet()) {
                    LOG.debug("Renamed field {} is found as {} in custom form", e.getKey().getName(), e.getValue());
                }
                result = true;
            } else {
                LOG.debug("No renamed fields found in index class {} ", indexClass.getName());
            }
        }

        if (indexClass instanceof DocumentClass) {
            DocumentClass docCls = (DocumentClass) indexClass;
            ArrayList<FormType> list = docCls.getNonDeletedFormTypes();
            for (FormType ft : list) {
                LOG.debug("Checking custom form for form type {} of document class {}", ft.getName(), docCls.getName());
                CustomFormComprehension cfc = new CustomFormComprehension(ft.getCustomIndexingForm());
                // Form-type forms are checked against the enclosing document class, the same
                // object used for the class-level form.
                Map<Field, String> ftFieldMap = cfc.hasRenamedFields(indexClass);
                if (ftFieldMap.size()>0) {
                    LOG.debug("Found {} renamed fields in custom form for form type {}", ftFieldMap.size(), ft.getName());
                    for (Map.Entry<Field, String> e: ftFieldMap.entrySet()) {
                        LOG.debug("Renamed field {} is found as {} in custom form", e.getKey().getName(), e.getValue());
                    }
                    result = true;
                } else {
                    LOG.debug("No renamed fields found in form type {}", ft.getName());
                }
            }
        }

        return result;
    }

    /**
     * Fixes the renamed fields in custom forms of the Index Class
     * @param indexClass Index Class object
     */
    public static void fixRenamedFields(IndexClass indexClass) {
        // Type name and toString value are taken once and used only in the log messages.
        String indexClassNameType = indexClass.getClass().getSimpleName();
        String indexClassName = indexClass.toString();

        if (indexClass.getCustomIndexingForm()!=null) {
            LOG.debug("Checking custom form for index class {}", indexClass.getName());
            CustomFormComprehension cfc = new CustomFormComprehension(indexClass.getCustomIndexingForm());
            // The result is the whole rewritten form text, which replaces the stored form outright
            // rather than being merged.
            String newForm = cfc.fixRenamedFields(indexClass);

            // null indicates no renamed fields
            if (newForm!=null) {
               LOG.debug("Fixing renamed fields in custom form for {} with name={}", indexClassNameType, indexClassName);
               // The index class is changed in place; nothing is saved here.
               indexClass.setCustomIndexingForm(newForm);
            } else
               LOG.debug("No renamed fields found in {} with name={}", indexClassNameType, indexClassName);
        }
        // Form types are handled after the class form and updated one at a time, so a form type
        // with no renamed fields keeps its stored form untouched.
        if (indexClass instanceof DocumentClass) {
            DocumentClass docCls = (DocumentClass) indexClass;
            ArrayList<FormType> list = docCls.getNonDeletedFormTypes();
            for (FormType ft : list) {
                LOG.debug("Checking custom form for form type {} of document class {}", ft.getName(), docCls.getName());
                CustomFormComprehension cfc = new CustomFormComprehension(ft.getCustomIndexingForm());
                String newForm = cfc.fixRenamedFields(indexClass);
               // null indicates no renamed fields
                if (newForm!=null) {
                    LOG.debug("Fixing renamed fields in custom form for form type {}", ft.getName());
                    ft.setCustomIndexingForm(newForm);
                } else
                    LOG.debug("No renamed fields found in form type {}", ft.getName());
            }
        }
    }

    /**
     * Fixes renamed fields in Index Steps, inside the Custom Forms
     * @param job Job object
     * @return TRUE if ANY Index Step was updated
     */
    public static boolean fixRenamedFields(Job job) {
        boolean result = false; // Whether ANY Index Step was updated
        for (StepImpl step : job.getWorkflow().getAllSteps()) {
            // isIndexStep guards the cast to IndexStepConf, but the configuration itself can still
            // be null, which is checked next.
            if (WorkflowUtils.isIndexStep(step)) {
                IndexStepConf stepConf = (IndexStepConf) step.getConfiguration();
                if (stepConf != null) {
                    // Iterating the entries supplies both the index class whose fields the forms
                    // are matched against and the configuration that stores those forms.
                    Set<Map.Entry<IndexClass, IndexClassConf>> icc = stepConf.getIndexClassConfMap().entrySet();
                    for (Map.Entry<IndexClass, IndexClassConf> entry : icc) {
                        IndexClass indexClass = entry.getKey();

                        String indexClassNameType = indexClass.getClass().getSimpleName();
                        String indexClassName = indexClass.toString();

                        IndexClassConf conf = entry.getValue();
                        // IndexClassForm
                        String indexClassForm = conf.getIndexClassCIF();
                        // A missing class-level form is allowed; the form-type forms are still
                        // examined below.
                        if (indexClassForm!=null) {
                            CustomFormComprehension cfc = new CustomFormComprehension(indexClassForm);
                            String newForm = cfc.fixRenamedFields(indexClass);
                            if (newForm!=null) {
                                LOG.debug("Fixing renamed fields in custom form of index step '{}' for {} with name={}",
                                        step.getName(), indexClassNameType, indexClassName);
                                conf.setIndexClassCIF(newForm);
                                result = true;
                            }
                        }
                        // Document Class form types
                        for (Map.Entry<FormType, String> ftEntry : conf.getFormTypeCIFs().entrySet()) {
                            // The form type is kept so its entry can be written back after a fix.
                            FormType formType = ftEntry.getKey();
                            String formTypeForm = ftEntry.getValue();
                            if (formTypeForm!=null) {
                                CustomFormComprehension cfc = new CustomFormComprehension(formTypeForm);
                                String newForm = cfc.fixRenamedFields(indexClass);
                                if (newForm!=null) {
                                    LOG.debug("Fixing renamed fields in custom form of index step '{}' for form type '{}' of document class '{}'",
                                            step.getName(), formType.getName(), indexClassName);
                                    // The key comes from this same map, so put only replaces the
                                    // value of an existing entry and adds none.
                                    conf.getFormTypeCIFs().put(formType, newForm);
                                    // Unlike the IndexClass variant, this method reports changes
                                    // through its return value, and it logs nothing for forms that
                                    // needed no fix.
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // true means at least one step form, class-level or form-type, was replaced in the job's
        // configuration.
        return result;
    }
}
