/* Stand-in for the PLM platform, not its code (see README.md): the start, end or error of a PLMQL operation. */
package com.matrixone.event;

public class OperationEvent
{
	private final int errorCode;
	private final String status;
	private final String errorCatalog;
	private final String diagnostic;

	public OperationEvent(int errorCode, String status, String errorCatalog, String diagnostic)
	{
		this.errorCode = errorCode;
		this.status = status;
		this.errorCatalog = errorCatalog;
		this.diagnostic = diagnostic;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getStatus()
	{
		return status;
	}

	public String getErrorCatalog()
	{
		return errorCatalog;
	}

	public String getDiagnostic()
	{
		return diagnostic;
	}
}
