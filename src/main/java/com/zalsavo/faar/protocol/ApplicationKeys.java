/*
 * Holds a pair of key strings behind getters and setters, with value equality over both keys, so
 * two holders with the same pair compare equal and hash alike.
 */
package com.zalsavo.faar.protocol;

public class ApplicationKeys {
	
	private String accessKey;
	private String secretKey;

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		// Each key is compared in a null-aware way: two null keys match, but a null key against a
		// non-null one does not.
		ApplicationKeys other = (ApplicationKeys) obj;
		if (accessKey == null) {
			if (other.accessKey != null){
				return false;
			}
		}
		else 
			if (!accessKey.equals(other.accessKey)){
				return false;
			}
		
		if (secretKey == null) {
			if (other.secretKey != null){
				return false;
			}
		}
		else 
			if (!secretKey.equals(other.secretKey)){
				return false;
			}
		
		return true;
	}


	public String getVuforiaClientAccessKey() {
		return accessKey;
	}

	public String getVuforiaClientSecretKey() {
		return secretKey;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is 31*(31*1 + accessHash) + secretHash, where a null key counts as 0, so both
		// keys null gives 961.
		result = prime * result
				+ ((accessKey == null) ? 0 : accessKey.hashCode());
		result = prime * result
				+ ((secretKey == null) ? 0 : secretKey.hashCode());
		return result;
	}
	
	public void setVuforiaClientAccessKey(String accessKey){
		this.accessKey = accessKey;
	}
	
	public void setVuforiaClientSecretKey(String secretKey){
		this.secretKey = secretKey;
	}

}
