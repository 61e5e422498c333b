/* Stand-in for the pay and sign-in SDK's subscription check answer (see Commplatform). */
package com.sdk.commplatform.entry;

public class AuthResult {
    public String description;
    public ProductInfo[] productInfos;

    public AuthResult(String description, String productId) {
        this.description = description;
        this.productInfos = new ProductInfo[]{new ProductInfo(productId)};
    }

    public static class ProductInfo {
        public String productId;

        public ProductInfo(String productId) {
            this.productId = productId;
        }
    }
}
