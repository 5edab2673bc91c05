/*
 * Handles the verify-script operation: it takes the script from the data input or reads it from
 * the file input, loads it into a ScriptSignature and verifies it against the certificate input. A
 * verification that throws does not fail the operation; it becomes result FAILURE with a reason
 * from CryptoException2, and result, reason and any other value are pushed as one item.
 */
package belvomex.rsbops;

import BriroLor.ScriptSignature;
import BriroLor.CryptoException2;
import BriroLor.XmlUtil;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class VerifyScript implements RSBOperation {

	/**
	 * The signature for the script
	 */
	String signatureOf = null;
	RSBContext context = null;

	/**
	 * The default constructor
	 */
	public VerifyScript() {
		// intentionally left blank
	}

	public String info() {
		return "<rsb:info desc='Verifies a digital signature of an RSBScript.' treatas='list'>" + 
		"<ns prefix='rsb' name='http://www.belvomex.com/ns?RsbOps/v2/'/>" +
		"<input name=certificate desc='The file containing the certificate to be used for the verification.'/>" +
		"<input name=file desc='The filename of the script. If data is specified the filename is ignored.'/>" +
		"<input name=data desc='The data to be verified.'/>" +
		"<output name=other desc='Other data (like time stamp etc.) included in the signature.'/>" +
		"<output name=result desc='Returns SUCCESS if the signature could be matched or returns FAILURE.'/>" +
		"<output name=hash desc='The computed hash of the script.'/>" +
		"<output name=reason desc='The reason that caused the verification to fail. On success this attribute has no relevance and should be ignored.'/>" +
		"</rsb:info>";
	}

	/**
	 * Execute the operation
	 * @param the context in which the user wants to execute the operation
	 */
	public void exec(RSBContext context) throws RSBException {
		
		this.context = context;

		// Defaults describe success; only the catch below changes them, so reason stays empty
		// unless verification throws.
		String result = "SUCCESS";
		String reason = "";
				
		// read the inputs, outputs, and config parameters
		String data = context.getInput("data");
		String fileName = context.getInput("file");
		String certificate = context.getInput("certificate");
		Object doc = null;

		// Only a null data input falls back to the file; an empty data string is verified as is.
		if(data == null && fileName == null) {
			throw new RSBException("rsbVerifyScript", "Either data or file must be specified to verify a script.");
		}
		else if(data == null && fileName != null) {
			data = XmlUtil.readFile(context, fileName);
		}

		// verify it
		ScriptSignature verifier = new ScriptSignature(null);
		verifier.load(null, null, data, null, null);
		try {
			// The other output is set only if verify returns; when it throws, other is left unset.
			context.setOutput("other", verifier.verify(certificate, (byte[]) null));
		}
		catch(Exception e) {
			result = "FAILURE";
			reason = CryptoException2.describe(e);
		}
		
		context.setOutput("result", result);
		context.setOutput("reason", reason);
		context.pushItem();
	}

}
