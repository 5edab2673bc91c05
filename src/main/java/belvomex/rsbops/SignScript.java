/*
 * Handles the sign-script operation: it takes the script text from the data input or, when data is
 * absent, reads it from the file input. It loads the text into a ScriptSignature and signs it with
 * the key, sigtype and other inputs. The signed text, the hash and its hashsemantic value become
 * outputs pushed as one item.
 */
package belvomex.rsbops;

import BriroLor.ScriptSignature;
import BriroLor.XmlUtil;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class SignScript implements RSBOperation {

	/**
	 * The signature type
	 */
	String signatureType = null;
	RSBContext context = null;

	/**
	 * The default constructor
	 */
	public SignScript() {
		// intentionally left blank
	}

	public String info() {
		return "<rsb:info desc='Adds a digital signature to the RSBScript.' treatas='list'>" +
		"<ns prefix='rsb' name='http://www.belvomex.com/ns?RsbOps/v2/'/>" +
		"<input name=key desc='The key used to be used to sign.' req='true'/>" +
		"<input name=sigtype desc='The type of the signature.' def='hash-exact'/>" +
		"<input name=file desc='The filename of the script. If data is specified the filename is ignored.'/>" +
		"<input name=data desc='The data to be signed.'/>" +
		"<input name=other desc='Other data (like time stamp etc.) included in the signature.'/>" +
		"<output name=data desc='The signed script.'/>" +
		"<output name=hash desc='The hash computed for the script.'/>" +
		"</rsb:info>";
	}

	/**
	 * Executes the operation
	 * @param context - the context in which the operation is being executed
	 */
	public void exec(RSBContext context) throws RSBException  {
		
		this.context = context;

		// read the inputs, outputs, and config parameters
		String signatureType = context.getInput("sigtype");
		String data = context.getInput("data");
		String fileName = context.getInput("file");
		String signatureKey = context.getInput("key");
		String other = context.getInput("other");

		Object doc = null;
		// Only a null data input falls back to the file; data given as an empty string is signed
		// as is and the file is ignored.
		if(data == null && fileName == null) {
			throw new RSBException("rsbSignScript", "Either data or file must be specified to sign a script.");
		}
		else if(data == null && fileName != null) {
			data = XmlUtil.readFile(context, fileName);
		}

		// sign it
		ScriptSignature sig = new ScriptSignature(null);
		// Only the data argument is set here; the other four load arguments are null.
		sig.load(null, null, data, null, null);
		String sigData = sig.sign(signatureType, signatureKey, other);
		context.setOutput("hash", sig.getHash());
		context.setOutput("hashsemantic", sig.hashSemantic.getValue());
		context.setOutput("data", sigData);
		context.pushItem();
	}

}
