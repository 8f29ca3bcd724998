/*
 * Checks for a USB key when constructed. After libusb scans buses and devices, it opens only the
 * first device on the bus that USB.getBus returns and reads that device's product and manufacturer
 * strings. It sets lock true when the vendor and product ids match. Any other outcome, including a
 * USBException, leaves lock false.
 */
package lcd;

import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.Usb_Bus;
import ch.ntb.usb.Usb_Device;
import ch.ntb.usb.Usb_Device_Descriptor;

public class Dongle {

	public boolean lock=false;
	Dongle(){
		try{
			LibusbJava.usb_init(); /* initialize the library */
			LibusbJava.usb_find_busses(); /* find all busses */
			LibusbJava.usb_find_devices(); /* find all connected devices */
			
			Usb_Bus bus=null;
			Usb_Device dev=null;
			long usbHandle=0;
			
			bus = USB.getBus();
			if (bus != null) {
				dev = bus.getDevices();
				if (dev != null){
					usbHandle = LibusbJava.usb_open(dev);
					// The code treats a zero handle as failure to open the device.
					if (usbHandle!=0){
						Usb_Device_Descriptor devDesc = dev.getDescriptor();
						String retp = LibusbJava.usb_get_string_simple(usbHandle,devDesc.getIProduct());

						String retm = LibusbJava.usb_get_string_simple(usbHandle,devDesc.getIManufacturer());

						// If either string cannot be read, no message prints and lock stays false.
						if(retp!=null && retm!=null){
							if((devDesc.getIdVendor() ==5325) && (devDesc.getIdProduct()==4639)){
								lock=true;
								System.out.println("Lock Found");
							}
							else{
								lock=false;
								System.out.println("Lock Not Found");
							}//else(id vendor && id product)
						}//if(product&&mftue)		
					}//if(usb handle!=0)
				}//if(null dev)
			}//if(null bus)
		}//try
		catch(USBException e)
		{
			e.printStackTrace();
		}
	}//dongle
	
}
