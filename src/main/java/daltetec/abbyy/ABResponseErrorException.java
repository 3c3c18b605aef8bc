/*
 * Carries an ABApiDto.ErrorResponse as an IOException. The message is built from status, error,
 * detail and title, in the form "404: error [detail] (title)".
 */
package daltetec.abbyy;

import java.io.IOException;

import daltetec.abbyy.dto.v1.ABApiDto;

public class ABResponseErrorException extends IOException  {
    private ABApiDto.ErrorResponse err;
    private int code;

    public ABResponseErrorException(ABApiDto.ErrorResponse er) {
        super(String.format("%d: %s [%s] (%s)", er.status, er.error, er.detail, er.title));
        this.err = er;
        this.code = er.status;
    }

    public ABApiDto.ErrorResponse getErrorResponse() {
        return err;
    }
}
