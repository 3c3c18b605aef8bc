package daltetec.model.workflow;

import java.util.Objects;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;
import scanclient.util.StringUtils;

import daltetec.model.ImageChoice;
import daltetec.model.cognition.ClassificationProject;

public class ClassificationStepConfiguration extends StepConfigurationImpl
{
  
  /**
   * Which documents the classification system handles; DOCUMENTS_WITHOUT_FORM_TYPE is the default.
   */
  public static enum ClassifyDocuments {
    ALL_DOCUMENTS, DOCUMENTS_WITHOUT_FORM_TYPE, NONE
  } 
  
  public static enum IdentifyDocuments {
    /**
     * No identification for any document.
     */
    NONE,
    
    /**
     * Identify only documents without form type.
     */
    NO_FORM_TYPE,
    
    /**
     * Identify all documents and always overwrite the identified class.  
     */
    ALL_OVERWRITE_ALWAYS,
    
    /**
     * Identify all documents and overwrite the class only if the identification was successful.  
     */
    ALL_OVERWRITE_IF_SUCCESSFULL
  } 
  
  /**
   * Default classifyDocument config.
   */
  public static ClassifyDocuments DEF_CLASSIFYDOCUMENTS = ClassifyDocuments.DOCUMENTS_WITHOUT_FORM_TYPE;
  
  /**
   * Default identifyDocuments config.
   */
  public static IdentifyDocuments DEF_IDENTIFYDOCUMENTS = IdentifyDocuments.NO_FORM_TYPE;
  
  /**
   * Default separate document config.
   */
  public static boolean DEF_SEPARATE = true;
  
  /**
   * Specify which documents are classified by the classification system.
   */
  protected ClassifyDocuments classifyDocuments = DEF_CLASSIFYDOCUMENTS;
  
  /**
   * Specifies if documents are separated.
   */
  protected boolean separate = true;
  
  protected IdentifyDocuments identifyDocuments = DEF_IDENTIFYDOCUMENTS;
  
  /**
   * The classification project of this step configuration. This is optional for steps.
   */
  private ClassificationProject classificationProject;
  
  /**
   * If not set to 0, only the first n pages of each document are classified/identified.
   */
  private int firstNPages = 0;
  
  /**
   * Image choice string, decoded by {@link ImageChoice#decode}.
   */
  private String imageChoiceStr = null;
  
  @Override
  public StepConfigurationImpl duplicateInJob(Job job)
  {
    // The project is duplicated for the job so the clone does not share it with the original; a
    // null project stays null.
    ClassificationStepConfiguration clone = (ClassificationStepConfiguration) super.clone();
    if (classificationProject != null) {
      clone.classificationProject = classificationProject.duplicateInJob(job);
    } else {
      clone.classificationProject = null;
    }
    return clone;
  }
  
  @Override
  public ClassificationStepConfiguration backup()
  {
    // The project is backed up separately so the backup holds its own copy.
    ClassificationStepConfiguration clone = (ClassificationStepConfiguration) super.backup();
    if (classificationProject != null) {
      clone.classificationProject = classificationProject.backup();
    } else {
      clone.classificationProject = null;
    }
    return clone;
  }
  
  /**
   * True only when every setting matches its default, so the configuration carries nothing beyond
   * defaults.
   */
  @Override
  public boolean isEmptyConfiguration()
  {
    if (!super.isScriptEmpty()) {
      return false;
    }
    if (separate != DEF_SEPARATE) {
      return false;
    }
    // A null enum counts the same as the default.
    if (classifyDocuments != null && classifyDocuments != DEF_CLASSIFYDOCUMENTS) {
      return false;
    }
    if (identifyDocuments != null && identifyDocuments != DEF_IDENTIFYDOCUMENTS) {
      return false;
    }
    // 0 pages means every page is processed. A null or empty image choice string counts as unset.
    if (firstNPages != 0 || !StringUtils.nullOrEmpty(imageChoiceStr)) {
      return false;
    }
    if (classificationProject != null) {
      return false;
    }
    return true;
  }

  @Override
  public boolean usesIndexClass(IndexClass ic)
  {
    // A Classification step does not use index classes.
    return false;
  }

  @Override
  public void removeIndexClass(IndexClass ic)
  {
    // A Classification step does not use index classes.
  }

  public ClassifyDocuments getClassifyDocuments()
  {
    return classifyDocuments;
  }
  
  public void setClassifyDocuments(ClassifyDocuments classifyDocuments)
  {
    this.classifyDocuments = classifyDocuments;
  }

  public IdentifyDocuments getIdentifyDocuments()
  {
    return identifyDocuments;
  }
  
  public void setIdentifyDocuments(IdentifyDocuments identifyDocuments)
  {
    this.identifyDocuments = identifyDocuments;
  }
  
  public boolean isSeparate()
  {
    return separate;
  }

  public void setSeparate(boolean separate)
  {
    this.separate = separate;
  }
  
  public ClassificationProject getClassificationProject()
  {
    return classificationProject;
  }

  public void setClassificationProject(ClassificationProject classificationProject)
  {
    this.classificationProject = classificationProject;
  }

  public int getFirstNPages()
  {
    return firstNPages;
  }

  public void setFirstNPages(int firstNPages)
  {
    this.firstNPages = firstNPages;
  }

  public String getImageChoiceString()
  {
    return imageChoiceStr;
  }

  public void setImageChoiceString(String imageChoiceStr)
  {
    this.imageChoiceStr = imageChoiceStr;
  }
  
  /**
   * Gets an ImageChoice object for the image choice string.
   */
  public ImageChoice getImageChoice() {
    // The string is decoded again on each call.
    return ImageChoice.decode(imageChoiceStr);
    
  }

  @Override
  public boolean equalsWithStepConfiguration(StepConfigurationImpl obj)
  {
    if (!super.equalsWithStepConfiguration(obj)) {
      return false;
    }
    ClassificationStepConfiguration other = (ClassificationStepConfiguration) obj;
    // Enum values are compared by identity.
    if (this.classifyDocuments != other.classifyDocuments) {
      return false;
    }
    if (this.identifyDocuments != other.identifyDocuments) {
      return false;
    }
    if (this.separate != other.separate) {
      return false;
    }
    // The same project, or both null, is equal; a null here with a project there is unequal.
    if (this.classificationProject == other.classificationProject) {
      // Both are the same. Can be both null.
    } else if (this.classificationProject == null) {
      return false;
    } else if (!this.classificationProject.equalsWith(other.classificationProject)) {
      return false;
    }
    if (this.firstNPages != other.firstNPages) {
      return false;
    }
    if (!Objects.equals(this.imageChoiceStr, other.imageChoiceStr)) {
      return false;
    }
    return true;
  }
  
}
