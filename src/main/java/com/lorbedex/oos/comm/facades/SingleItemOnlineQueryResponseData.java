/*
 * Response holding plu and product arrays; the nested Wrapper holds one under a
 * querySingleItemResponse field.
 */
package com.lorbedex.oos.comm.facades;

public class SingleItemOnlineQueryResponseData  {

	public PluFacade[] plus;
	public ProductFacade[] products;
	
	public static class Wrapper {
		public SingleItemOnlineQueryResponseData querySingleItemResponse;
	}
}
