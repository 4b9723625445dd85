/*
 * Sends the root path to /principalatalhos by redirect, and that path renders the home shortcuts
 * view; neither handler adds model data.
 */
package br.com.vallavia.meb.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class HomeController {
	
	@GetMapping("/")
	public ModelAndView home() {
		// Redirecting instead of rendering makes the browser's address show /principalatalhos.
		return new ModelAndView("redirect:/principalatalhos");
	}
	
	@RequestMapping("/principalatalhos")
	public ModelAndView principalAtalhos() {
		ModelAndView mv = new ModelAndView("home/principal-atalhos");
		return mv;
	}

}
