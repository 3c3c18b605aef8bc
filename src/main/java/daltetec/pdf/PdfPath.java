/*
 * Describes a recorder of path operators: processOperation takes each operator and its operands,
 * and getPathOperations returns the recorded sequence as a deque of PdfOperation pairs.
 */
package daltetec.pdf;

import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;

import daltetec.pdf.pdfbox.PdfBoxUtils;

public interface PdfPath {
    public Deque<PdfPath.PdfOperation> getPathOperations();
    public void processOperation(Operator op, List<COSBase> operands);

    public class PdfOperation {
        public Operator operator;
        public List<COSBase> operands;

        public PdfOperation(Operator op, List<COSBase> operands) {
            this.operator = op;
            this.operands = operands;
        }
        
        /**
         * With no operands given, operands stays null rather than becoming an empty list.
         */
        public PdfOperation(Operator op, COSBase...operands) {
            this.operator = op;
            if (operands != null && operands.length > 0) {
                this.operands = Arrays.asList(operands);
            }
        }
        
        @Override
        public String toString() {
            return PdfBoxUtils.dumpOperation(operator, operands);
        }
    
    }
}
