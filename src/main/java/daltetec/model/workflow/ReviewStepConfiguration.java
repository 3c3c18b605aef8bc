/*
 * Holds the settings of a review step: what reviewers may do, the allowed accept and reject
 * reasons, whether free text is allowed for each, how rejected nodes are handled, and which step a
 * rejection leads to. Reason lists are stored as single |-joined strings and converted on every
 * list get or set. duplicateInJob copies the configuration for another job, keeping only
 * rejection-map entries whose step exists in that job's workflow. useScriptToDetermineNextStep is
 * true when the configuration is null or sets neither a default rejection step nor a non-empty
 * rejection map.
 */
package daltetec.model.workflow;

import com.miriria.tc.model.object.Allowance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import scanclient.model.Job;
import scanclient.model.RejectedNodesHandling;
import scanclient.model.ReviewAvailability;
import scanclient.util.StringUtils;

public class ReviewStepConfiguration
    implements Serializable, Cloneable
{

    private ReviewAvailability reviewAvailability = ReviewAvailability.VIEW;
    private String rejectReasons = null;
    private String acceptReasons = null;
    private Allowance rejectFreeTextAllowance = Allowance.ALLOW;
    private Allowance acceptFreeTextAllowance = Allowance.ALLOW;
    private RejectedNodesHandling rejectedNodesHandling = RejectedNodesHandling.ALL_UPDATED;
    /**
     * Values are step names, resolved by name against a job's workflow in duplicateInJob.
     */
    private Map<String, String> rejectionReasonMap = new HashMap<>();
    private String rejectionDefaultStep = null;

    public ReviewAvailability getReviewAvailability()
    {
        return reviewAvailability;
    }

    public void setReviewAvailability(ReviewAvailability reviewAvailability)
    {
        this.reviewAvailability = reviewAvailability;
    }

    private String getRejectReasons()
    {
        return rejectReasons;
    }

    private void setRejectReasons(String rejectReasons)
    {
        this.rejectReasons = rejectReasons;
    }

    private String getAcceptReasons()
    {
        return acceptReasons;
    }

    private void setAcceptReasons(String acceptReasons)
    {
        this.acceptReasons = acceptReasons;
    }

    public Allowance getRejectFreeTextAllowance()
    {
        return rejectFreeTextAllowance;
    }

    public void setRejectFreeTextAllowance(Allowance rejectFreeTextAllowance)
    {
        this.rejectFreeTextAllowance = rejectFreeTextAllowance;
    }

    public Allowance getAcceptFreeTextAllowance()
    {
        return acceptFreeTextAllowance;
    }

    public void setAcceptFreeTextAllowance(Allowance acceptFreeTextAllowance)
    {
        this.acceptFreeTextAllowance = acceptFreeTextAllowance;
    }

    /**
     * Splits on the | that encodeReasons joins with, escaped here as a regular-expression pattern;
     * a reason that itself contains | comes back as two reasons.
     */
    private static List<String> decodeReasons(String s)
    {
        return StringUtils.splitString("\\|", s);
    }

    private static String encodeReasons(List<String> l)
    {
        // A null or empty list is stored as null, not as an empty string; for example ["Blurry",
        // "Skewed"] becomes "Blurry|Skewed".
        return ((l == null) || l.isEmpty()) ? null : StringUtils.listToString("|", l);
    }

    public List<String> getRejectReasonsList()
    {
        return decodeReasons(rejectReasons);
    }

    public void setRejectReasonsList(List<String> reasons)
    {
        this.rejectReasons = encodeReasons(reasons);
    }

    public List<String> getAcceptReasonsList()
    {
        return decodeReasons(acceptReasons);
    }

    public void setAcceptReasonsList(List<String> reasons)
    {
        this.acceptReasons = encodeReasons(reasons);
    }

    public RejectedNodesHandling getRejectedNodesHandling()
    {
        return rejectedNodesHandling;
    }

    public void setRejectedNodesHandling(RejectedNodesHandling rejectedNodesHandling)
    {
        this.rejectedNodesHandling = rejectedNodesHandling;
    }

    public Map<String, String> getRejectionReasonMap()
    {
        return rejectionReasonMap;
    }

    public void setRejectionReasonMap(Map<String, String> rejectionReasonMap)
    {
        this.rejectionReasonMap = rejectionReasonMap;
    }

    public String getRejectionDefaultStep()
    {
        return rejectionDefaultStep;
    }

    public void setRejectionDefaultStep(String rejectionDefaultStep)
    {
        this.rejectionDefaultStep = rejectionDefaultStep;
    }

    public ReviewStepConfiguration clone()
    {
        try
        {
            // Object.clone copies fields by reference, so the map is replaced below to keep edits
            // to one copy's map out of the other.
            ReviewStepConfiguration rsc = (ReviewStepConfiguration) super.clone();
            if (rejectionReasonMap != null)
                rsc.rejectionReasonMap = new HashMap<>(rejectionReasonMap);
            return rsc;
        }
        catch (CloneNotSupportedException caughtException)
        {
            // Cannot happen while the class implements Cloneable; wrapping it keeps clone free of
            // a checked exception.
            throw new RuntimeException(caughtException);
        }
    }

    public ReviewStepConfiguration duplicateInJob(Job job)
    {
        try
        {
            ReviewStepConfiguration rsc = (ReviewStepConfiguration) super.clone();
            if (rejectionReasonMap != null)
            {
                // Rebuilt rather than copied: an entry is kept only if its step name is non-null
                // and names a step in the job's workflow, so {"Blurry"->"Rescan", "Other"->"Gone"}
                // against a workflow with only Rescan gives {"Blurry"->"Rescan"};
                // rejectionDefaultStep is copied without that check.
                rsc.rejectionReasonMap = new HashMap<>(rejectionReasonMap.size());
                for (String rr : rejectionReasonMap.keySet())
                {
                    String stepName = rejectionReasonMap.get(rr);
                    StepImpl step = (stepName == null) ? null : job.getWorkflow().getStepByName(stepName);
                    if (step != null)
                        rsc.rejectionReasonMap.put(rr, stepName);
                }
            }
            return rsc;
        }
        catch (CloneNotSupportedException caughtException)
        {
            throw new RuntimeException(caughtException);
        }
    }

    /**
     * Compares every field; reviewAvailability, the two allowances and rejectedNodesHandling by
     * identity, and the reason lists as their encoded strings, so the same reasons in another
     * order count as different.
     */
    public boolean equalsWithReviewStepConfiguration(ReviewStepConfiguration rsc)
    {
        if (rsc == null)
            return false;
        if (reviewAvailability != rsc.reviewAvailability)
            return false;
        if (!Objects.equals(rejectReasons, rsc.rejectReasons))
            return false;
        if (!Objects.equals(acceptReasons, rsc.acceptReasons))
            return false;
        if (rejectFreeTextAllowance != rsc.rejectFreeTextAllowance)
            return false;
        if (acceptFreeTextAllowance != rsc.acceptFreeTextAllowance)
            return false;
        if (rejectedNodesHandling != rsc.rejectedNodesHandling)
            return false;
        // The same map, or both null, counts as equal; otherwise both must be non-null, the same
        // size, and give equal step names for each of this map's keys.
        if (rejectionReasonMap != rsc.rejectionReasonMap)
        {
            if ((rejectionReasonMap == null) || (rsc.rejectionReasonMap == null))
                return false;
            if (rejectionReasonMap.size() != rsc.rejectionReasonMap.size())
                return false;
            for (String rr : rejectionReasonMap.keySet())
            {
                String stepName = rejectionReasonMap.get(rr);
                String stepName2 = rsc.rejectionReasonMap.get(rr);
                if (!Objects.equals(stepName, stepName2))
                    return false;
            }
        }
        if (!Objects.equals(rejectionDefaultStep, rsc.rejectionDefaultStep))
            return false;
        return true;
    }

    public static boolean useScriptToDetermineNextStep(ReviewStepConfiguration rsc)
    {
        if (rsc == null)
            return true;
        // A default step decides on its own: once set, the result is false even when the map is
        // null or empty.
        if (rsc.rejectionDefaultStep != null)
            return false;
        if (rsc.rejectionReasonMap == null)
            return true;
        return rsc.rejectionReasonMap.isEmpty();
    }

}
