/*
 * Text fields for a company's registration and contact details, including identity and licence
 * numbers and their electronic copies; there is no key and no logic.
 */
package com.brivivel.fenhong.microshop.Model;

public class Companyinfo {
    public String identity_code;
    public String contacts_email;
    public String company_address_detail;
    public String contacts_phone;
    public String company_address;
    public String company_name;
    public String identity_code_electronic;
    public String business_licence_number_electronic;
    public String contacts_name;
}
