/*
 * Records one consumption of a licensed function against a node, with the amount consumed, its
 * date, the node's id and type, the process id and version and the owning stats batch.
 * LicensedActionType.forEngine turns a recognition engine into the action type charged for it. The
 * full constructor fills everything except statsBatchId, subtype1, subtype2 and actionResult,
 * which are set afterwards through setters, while nodeUuid can only be given through that
 * constructor.
 */
package scanserver.model;

import com.miriria.tc.model.object.RecognitionEngine;

import java.util.Date;

import scanclient.model.AbstractUniqueEntity;

/**
 * Tracks instances in which licensed functions are consumed on a certain node.
 */
public class StatsLicensedAction extends AbstractUniqueEntity
{
    public enum LicensedActionType
    {
        EXTRACTION,
        CLASSIFICATION,
        FULLPAGEOCR,
        DOCUMENT_AI,
        GOOGLE_VISION,
        MICROSOFT_VISION,
        MICROSOFT_FORM_RECOGNIZER,
        AMAZON_TEXTRACT,
        HYPERSCIENCE,
        ABBYY;

        /**
         * Maps each listed RecognitionEngine constant to one action type; EXTRACTION,
         * CLASSIFICATION and FULLPAGEOCR are never returned here. A null engine fails with
         * NullPointerException at the switch, as Java enum switches do.
         */
        public static LicensedActionType forEngine( RecognitionEngine engine )
        {
            switch( engine )
            {
                case OCR_GOOGLE    : return LicensedActionType.GOOGLE_VISION;
                case OCR_MICROSOFT : return LicensedActionType.MICROSOFT_VISION;
                case FORM_RECOGNIZER : return LicensedActionType.MICROSOFT_FORM_RECOGNIZER;
                case TEXTRACT_AMAZON : return LicensedActionType.AMAZON_TEXTRACT;
                case DOCUMENTAI_GOOGLE : return LicensedActionType.DOCUMENT_AI;
                case HYPERSCIENCE : return LicensedActionType.HYPERSCIENCE;
                case ABBYY:   return LicensedActionType.ABBYY;
                // Any engine without a case above is rejected rather than charged under some
                // default type, and the message names the engine by its enum name.
                default: throw new IllegalArgumentException( "No respective license action for engine " + engine.name() );
            }
        }
    };
    
    private LicensedActionType actionType;
    private String subtype1;
    private String subtype2;
    private String actionResult;
    private long consumption;
    private Date consumptionDate;
    private long nodeId;
    private String nodeType;
    /**
     * Neither constructor sets this, so it stays 0 until setStatsBatchId is called.
     */
    private long statsBatchId;
    private long processId;
    private int processVersion;
    
    /**
     * Marked transient, so Java serialization leaves it out and a restored instance has it null;
     * there is no setter, so only the full constructor fills it.
     */
    private transient String nodeUuid;
    
    /**
     * Leaves every field at its default, with null references and zero numbers.
     */
    public StatsLicensedAction(){}
    public StatsLicensedAction( StatsLicensedAction.LicensedActionType actionType, long consumption, Date consumptionDate, long nodeId, String nodeType, long processId, int processVersion, String nodeUuid )
    {
        this.actionType = actionType;
        this.consumption = consumption;
        this.consumptionDate = consumptionDate;
        this.nodeId = nodeId;
        this.nodeType = nodeType;
        this.processId = processId;
        this.processVersion = processVersion;
        this.nodeUuid = nodeUuid;
    }
    
    public LicensedActionType getActionType() 
    {
        return actionType;
    }
    public void setActionType(LicensedActionType actionType) 
    {
        this.actionType = actionType;
    }
    public String getSubtype1()
    {
        return subtype1;
    }
    public void setSubtype1( String subtype1 ) 
    {
        this.subtype1 = subtype1;
    }
    public String getSubtype2() 
    {
        return subtype2;
    }
    public void setSubtype2( String subtype2 ) 
    {
        this.subtype2 = subtype2;
    }
    public String getActionResult() 
    {
        return actionResult;
    }
    public void setActionResult( String actionResult )
    {
        this.actionResult = actionResult;
    }
    public long getConsumption() 
    {
        return consumption;
    }
    public void setConsumption( long consumption ) 
    {
        this.consumption = consumption;
    }
    public Date getConsumptionDate() 
    {
        return consumptionDate;
    }
    public void setConsumptionDate( Date consumptionDate) 
    {
        this.consumptionDate = consumptionDate;
    }
    public long getNodeId() 
    {
        return nodeId;
    }
    public void setNodeId( long nodeId ) 
    {
        this.nodeId = nodeId;
    }
    public String getNodeType()
    {
        return nodeType;
    }
    public void setNodeType( String nodeType )
    {
        this.nodeType = nodeType;
    }
    public long getStatsBatchId() 
    {
        return statsBatchId;
    }
    public void setStatsBatchId( long statsBatchId ) 
    {
        this.statsBatchId = statsBatchId;
    }
    public long getProcessId()
    {
        return processId;
    }
    public void setProcessId( long processId )
    {
        this.processId = processId;
    }
    public int getProcessVersion()
    {
        return processVersion;
    }
    public void setProcessVersion( int processVersion )
    {
        this.processVersion = processVersion;
    }
    /**
     * Returns null for instances made with the no-arg constructor.
     */
    public String getNodeUuid() 
    {
        return nodeUuid;
    }
}
