/*
 * Holds a whole job setup: the jobs plus the shared entities they reference, kept in public lists
 * with getters and setters. Its "is...Used" queries report whether an entity is in use and by
 * what, by walking the jobs, all index classes or all form types and returning the first match or
 * null. addJob registers a job and also runs an ObjectScanner over it, whose picker keeps only
 * isSharedEntity types. Each picked entity is appended to the list for its type unless an equal
 * one is already there. isSharedEntity and the branches in addJob must name the same types.
 */
package scanclient.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DbAction;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.meta.ObjectPicker;
import scanclient.model.meta.ObjectScanner;

import daltetec.model.imaging.ImageEnhancementProfile;
import daltetec.model.release.ReleaseDestination;

public class JobSetupDataDTO {
        /**
         * The fields are public and also exposed through getters, so both paths reach the same
         * live list; a setter swaps the reference, and later addJob calls append to whatever list
         * is current.
         */
        public List<Job>                jobs                        = new ArrayList<Job>();
        public List<DocumentClass>      documentClasses             = new ArrayList<DocumentClass>();
        public List<FolderClass>        folderClasses               = new ArrayList<FolderClass>();
        public List<FieldType>          fieldTypes                  = new ArrayList<FieldType>();
        public List<RecognitionProfile> recognitionProfiles         = new ArrayList<RecognitionProfile>();
        public List<ImageEnhancementProfile> imageEnhancementProfiles = new ArrayList<ImageEnhancementProfile>();
        public List<DataSourceDef>      dataSourceDefs              = new ArrayList<DataSourceDef>();
        public List<ReleaseDestination> releaseDestinations         = new ArrayList<ReleaseDestination>();
        public List<ScanProfile>        scanProfiles                = new ArrayList<ScanProfile>();
        /**
         * Declared for Permission, but addJob only ever appends CustomPermission instances here.
         */
        public List<Permission>         permissions                 = new ArrayList<Permission>();

        /**
         * No other method in this class reads or fills this set; it is carried through the
         * accessors only.
         */
        public Set<String>              activities                  = new HashSet<String>();

        /**
         * Returns true for exactly nine types and false for anything else, including null, since
         * instanceof is false for null. Permissions count only as CustomPermission. A type added
         * here must also get a branch in addJob, or addJob throws for it.
         */
        public static boolean isSharedEntity(Object o) {
            if ((o instanceof FieldType)) {
                return true;
            } else if ((o instanceof DataSourceDef)) {
                return true;
            } else if ((o instanceof RecognitionProfile)) {
                return true;
            } else if ((o instanceof ImageEnhancementProfile)) {
                return true;
            } else if ((o instanceof DocumentClass)) {
                return true;
            } else if ((o instanceof FolderClass)) {
                return true;
            } else if ((o instanceof ReleaseDestination)) {
                return true;
            } else if ((o instanceof ScanProfile)) {
                return true;
            } else if ((o instanceof CustomPermission)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Raw List is returned as the live field, so changes made by a caller show up in later
         * queries.
         */
        public List getJobs() {
            return jobs;
        }

        /**
         * The new list must not be null, because addJob and the queries iterate and append to it
         * without checks.
         */
        public void setJobs(List jobs) {
            this.jobs = jobs;
        }

        public List getDocumentClasses() {
            return documentClasses;
        }

        public void setDocumentClasses(List documentClasses) {
            this.documentClasses = documentClasses;
        }

        public List getFolderClasses() {
            return folderClasses;
        }

        public void setFolderClasses(List folderClasses) {
            this.folderClasses = folderClasses;
        }

        public List getFieldTypes() {
            return fieldTypes;
        }

        public void setFieldTypes(List fieldTypes) {
            this.fieldTypes = fieldTypes;
        }

        public List getRecognitionProfiles() {
            return recognitionProfiles;
        }

        public void setRecognitionProfiles(List recognitionProfiles) {
            this.recognitionProfiles = recognitionProfiles;
        }

        /**
         * Typed accessor, unlike the raw-List ones around it; it also returns the live list.
         */
        public List<ImageEnhancementProfile> getImageEnhancementProfiles() {
            return imageEnhancementProfiles;
        }

        public void setImageEnhancementProfiles(List<ImageEnhancementProfile> imageEnhancementProfiles) {
            this.imageEnhancementProfiles = imageEnhancementProfiles;
        }

        public List getDataSourceDefs() {
            return dataSourceDefs;
        }

        public void setDataSourceDefs(List dataSourceDefs) {
            this.dataSourceDefs = dataSourceDefs;
        }

        public List getReleaseDestinations() {
            return releaseDestinations;
        }

        public void setReleaseDestinations(List releaseDestinations) {
            this.releaseDestinations = releaseDestinations;
        }

        public List getScanProfiles() {
            return scanProfiles;
        }

        public void setScanProfiles(List scanProfiles) {
            this.scanProfiles = scanProfiles;
        }

        public List<Permission> getPermissions() {
            return permissions;
        }

        public void setPermissions(List<Permission> permissions) {
            this.permissions = permissions;
        }

        public Set<String> getActivities() {
            return activities;
        }

        public void setActivities(Set<String> activities) {
            this.activities = activities;
        }

        /**
         * Builds a fresh list on each call in a fixed order: document classes, then folder
         * classes, then one batch index class per job in job order. For example, 2 document
         * classes, 1 folder class and 3 jobs give 6 entries. Duplicates are not removed.
         */
        public List<IndexClass> getAllIndexClasses() {
            List<IndexClass> allIndexClasses = new ArrayList<IndexClass>();
            allIndexClasses.addAll(documentClasses);
            allIndexClasses.addAll(folderClasses);
            for (Job job : jobs) {
                allIndexClasses.add(job.getBatchIndexClass());
            }
            return allIndexClasses;
        }

        /**
         * Only document classes contribute, and only their non-deleted form types; folder and
         * batch classes add nothing.
         */
        public List<FormType> getAllFormTypes() {
            List<FormType> formTypes = new ArrayList<FormType>();
            for (DocumentClass documentClass : documentClasses) {
                formTypes.addAll(documentClass.getNonDeletedFormTypes());
            }
            return formTypes;
        }

        /**
         * @return true if index class is used by any job
         */
        public boolean isIndexClassAssignedToAnyJob(IndexClass indexClass) {
            // Stops at the first job whose usesIndexClass is true; an empty job list gives false.
            for (Job job : jobs) {
                if (job.usesIndexClass(indexClass))  return true;
            }
            return false;
        }

        /**
         * @return comma separated job names
         */
        public String getJobsUsingIndexClass( IndexClass indexClass) {
            // The separator is written only once the buffer already holds a name. With jobs A, B
            // and C, where only A and C use the class, the result is "A, C". It is an empty string
            // when no job matches.
            StringBuilder sb = new StringBuilder();
            for (Job job : jobs) {
                if (job.usesIndexClass(indexClass)) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(job.getName());
                }
            }
            return sb.toString();
        }

        /**
         * @return true if field type is set to any index class
         */
        public boolean isFieldTypeUsedbyAnyIndexClass(FieldType fieldType) {
            // Covers the jobs' batch index classes too, because getAllIndexClasses appends them.
            for (IndexClass indexClass : getAllIndexClasses()) {
                if (indexClass.usesFieldType(fieldType)) return true;
            }
            return false;
        }

        /**
         * @return form type using this recognition profile or null if none
         */
        public FormType isRecognitionProfileUsedbyAnyFormType(RecognitionProfile recProfile) {
            // Despite the "is" prefix, returns the first matching form type in getAllFormTypes
            // order, not a boolean.
            for (FormType formType : getAllFormTypes()) {
                if (formType.usesRecognitionProfile(recProfile))  return formType;
            }
            return null;
        }

        /**
         * @return Job using recognition profile
         */
        public Job isRecognitionProfileUsedbyAnyJob(RecognitionProfile recProfile) {
            // Returns the first job in list order whose usesRecognitionProfile check passes. The
            // next three methods use the same loop, each testing a different job-level use of the
            // profile.
            for (Job job : jobs) {
                if (job.usesRecognitionProfile(recProfile))  return job;
            }
            return null;
        }

        /**
         * @return Job using recognition profile for classification
         */
        public Job isRecognitionProfileUsedbyAnyClassificationProject(RecognitionProfile recProfile) {
            for (Job job : jobs) {
                if (job.usesRecognitionProfileInClassification(recProfile))  return job;
            }
            return null;
        }

        /**
         * @return Job using recognition profile in OCR step
         */
        public Job isRecognitionProfileUsedbyAnyOCRStep(RecognitionProfile recProfile) {
            for (Job job : jobs) {
                if (job.usesRecognitionProfileInOCRStep(recProfile))  return job;
            }
            return null;
        }


        /**
         * Same first-match pattern, checking the document-split step.
         */
        public Job isRecognitionProfileUsedbyAnyDocSplitStep(RecognitionProfile recProfile) {
            for (Job job : jobs) {
                if (job.usesRecognitionProfileInDocSplitStep(recProfile))  return job;
            }
            return null;
        }

        /**
        * @return dbAction using data source
        */
        public DbAction isDataSourceUsedbyAnyDbAction(DataSourceDef dataSourceDef) {
            // Checks every DbAction of every index class in getAllIndexClasses order and returns
            // the first DbAction that uses the data source.
            for (IndexClass indexClass : getAllIndexClasses()) {
                for (DbAction dbAction : indexClass.getDbActions()) {
                    if (dbAction.usesDatasource(dataSourceDef))  return dbAction;
                }
            }
            return null;
        }

        /**
        * @return job using scan profile
        */
        public Job isScanProfileUsedbyAnyJob(ScanProfile scanProfile) {
            for (Job job : jobs) {
                // A job with a null allowed-profile list counts as not using the profile; contains
                // compares with equals.
                List allowedScanProfiles = job.getAllowedScanProfiles();
                if (allowedScanProfiles != null && allowedScanProfiles.contains(scanProfile)) return job;
            }
            return null;
        }

        /**
         * @return job (for a batch class) or index class using release destination, or null if none
         */
         public Object isReleaseDestinationUsedbyAnyObject(ReleaseDestination relDest) {
                for (IndexClass indexClass : getAllIndexClasses()) {
                    if (indexClass.usesReleaseDestination(relDest)) {
                        // A batch class is reported through its owning job, any other index class
                        // as itself. Callers must therefore check the returned type with
                        // instanceof.
                        if (indexClass instanceof BatchClass) {
                            return ((BatchClass)indexClass).getJob();
                        } else {
                            return indexClass;
                        }
                    }
                }
                return null;
            }

        /**
         * @return Job using release destination in export step
         */
        public Job isReleaseDestinationUsedbyAnyExportStep(ReleaseDestination relDest) {
            // First job in list order whose export step uses the destination, else null.
            for (Job job : jobs) {
                if (job.usesReleaseDestinationInExportStep(relDest)) {
                        return job;
                }
            }
            return null;
        }

        /**
         * @return Job using image enhancement profile in step
         */
        public Job isImageEnhancementProfileUsedbyAnyStep(ImageEnhancementProfile imageEnhProfile) {
            // First job in list order with a step using the enhancement profile, else null.
            for (Job job : jobs) {
                if (job.usesImageEnhancementProfileInStep(imageEnhProfile)) {
                        return job;
                }
            }
            return null;
        }


        /**
         * Add job and its shared data, if it not already exists.
         */
        public void addJob(Job job) {
            // Membership uses equals. A job already present is not rescanned, so entities it
            // references that are not yet in the lists are not added by this call.
            if (jobs.contains(job)) return;

            jobs.add(job);
            // Done after the job is appended, so jobs holds the job even if the loop below throws.
            List jobShared = getSharedEntities(job);
            for(Object shared : jobShared) {

                    // Each branch appends only when no equal entity is already in the matching
                    // list, keeping the shared lists free of repeats.
                    if ((shared instanceof FieldType)) {
                        if (!fieldTypes.contains(shared)) fieldTypes.add((FieldType)shared);
                    } else if ((shared instanceof DataSourceDef)) {
                        if (!dataSourceDefs.contains(shared)) dataSourceDefs.add((DataSourceDef)shared);
                    } else if ((shared instanceof RecognitionProfile)) {
                        if (!recognitionProfiles.contains(shared)) recognitionProfiles.add((RecognitionProfile)shared);
                    } else if ((shared instanceof ImageEnhancementProfile)) {
                        if (!imageEnhancementProfiles.contains(shared)) imageEnhancementProfiles.add((ImageEnhancementProfile)shared);
                    } else if ((shared instanceof DocumentClass)) {
                        if (!documentClasses.contains(shared)) documentClasses.add((DocumentClass)shared);
                    } else if ((shared instanceof FolderClass)) {
                        if (!folderClasses.contains(shared)) folderClasses.add((FolderClass)shared);
                    } else if ((shared instanceof ReleaseDestination)) {
                        if (!releaseDestinations.contains(shared)) releaseDestinations.add((ReleaseDestination)shared);
                    } else if ((shared instanceof ScanProfile)) {
                        if (!scanProfiles.contains(shared)) scanProfiles.add((ScanProfile)shared);
                    } else if ((shared instanceof CustomPermission)) {
                        // Cast to CustomPermission, matching the only permission type that
                        // isSharedEntity accepts.
                        if (!permissions.contains(shared)) permissions.add((CustomPermission)shared);
                    } else {
                        // Reached only if the scanner yields an object none of the branches above
                        // match. Entities appended before it stay in their lists.
                        throw new RuntimeException("Unexpected class: "+(shared != null ? shared.getClass() : null));
                    }
            }
        }

        /**
         * Scan object for shared entities
         */
        public static List getSharedEntities(Object source) {
            // The picker delegates to isSharedEntity, so what the scanner collects is the set of
            // types addJob knows how to file.
            ObjectScanner scanner = new ObjectScanner(source, new ObjectPicker() {
                @Override
                public boolean pickObject(Object obj) {
                    return JobSetupDataDTO.isSharedEntity(obj);
                }
            });
            // scan must run before getPickedObjects is read, or there is nothing picked to return.
            scanner.scan();

            // The picked objects are copied into a new ArrayList, so the caller gets its own list
            // rather than the scanner's collection.
            return new ArrayList(scanner.getPickedObjects());
        }
}
