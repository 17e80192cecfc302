/*
 * Runs the game's front-end menu scene: a carousel main menu, paged help, an about page, a page
 * that requests exit or opens a web address, and a shop that spends stored points on four item
 * counts. The integer state picks the branch that both handleKey and paint take. The open* methods
 * switch that state and zero step. Key presses change fields that the next paint reads, so help
 * lines and shop notices are built on a key press and drawn later. Points and item counts live in
 * RmsStore, which is opened, loaded and closed around each read or purchase.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScene extends Scene
{
    /**
     * Index of the main-menu entry on show, 0 to 5; it picks the action on confirm and the
     * vertical offset into the menu text image.
     */
    private int selectedIndex = 0;
    /**
     * Help text wrapped to 138 px lines; built when help opens and set back to null when help is
     * left, so drawHelp can only run while it is set.
     */
    public String[] helpLines = null;
    public byte helpPage = 0;
    /**
     * Index of the last help page, not the number of pages: 23 lines at 10 per page gives 2, so
     * the pages are 0 to 2.
     */
    public byte helpPageCount = 0;
    public byte linesPerPage = 10;
    private Sprite background = null;
    public String[] menuItems = null;
    private Image textImage = null;
    private Image arrowImage = null;
    /**
     * Set when the main menu hands over to the score upload screen; the next key press after
     * coming back clears it and checks the stored upload score.
     */
    public static boolean selectingSms = false;
    public static int beforeScore = 0;
    public static int afterScore = 0;
    // 道具商店相关变量
    public static String[] itemNames = {"牌型", "换牌", "无影手", "翻倍"};
    public static String[] itemDescriptions = {
        "可以提供3付强有力的牌型供您选择",
        "可以在开局时换掉最多5张牌",
        "可以在游戏任意时候替换任意一张需要的牌",
        "使用它可以使您在胡牌让您的积分翻倍"
    };
    /**
     * Prices are indexed like itemNames and itemDescriptions, and handleKey maps the same index to
     * the matching RmsStore counter.
     */
    public static int[] itemPrices = {200, 150,  300, 250};
    /**
     * Lines of the current shop notice; handleKey replaces the array after each purchase attempt,
     * and drawShop sizes its box from the first line only.
     */
    public static String[] messages = {"积分不足", "购买失败"};
    public static int selectedItem = 0;
    public static int scrollOffset = 100;  // 用于滚动描述文本的偏移量
    public static boolean showMessage = false;  // 是否显示提示信息
    public static int messageTimer = 0;  // 显示提示信息的计时器

   
    /**
     * If either image fails to load, the error is swallowed and that field stays null.
     */
    public MenuScene(GameCanvas canvas)
    {
        this.canvas = canvas;
        this.items = new Vector();
        items.addElement("/res/down.png");
        items.addElement("/res/kuang1.png");
        state = 18;
        try {
            textImage = Image.createImage("/res/wenzi.png");
            arrowImage = Image.createImage("/res/sanjiao.png");
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the next sprite as the background and skips the one after it, then returns the menu
     * selection to the first entry.
     */
    public final void enter()
    {
        background = canvas.nextSprite();
        canvas.nextSprite();
        selectedIndex = 0;
        menuItems = new String[4];
        menuItems[0] = "帮助";
        menuItems[1] = "客服";
        menuItems[2] = "消费记录";
        menuItems[3] = "声音:开";
    }

    public final void exit()
    {
        // Clears the canvas sprites on leaving, but only when a canvas is set.
        if(canvas != null) canvas.clearSprites();
    }

    public final void handleKey(int keyCode)
    {
        // Runs on the first key after returning from the upload screen. If the stored upload score
        // went from nonzero to 0, the local points are zeroed too: before 300 and after 0 sets
        // points to 0, while before 0 leaves the points alone.
        if(selectingSms) {
			selectingSms = false;
			canvas.setFullScreenMode(true);
			ScoreSender.loadUpScore();
			afterScore=ScoreSender.upScore;
			if (beforeScore!=0&&afterScore==0) {
				RmsStore.initStore();
			    RmsStore.loadState();
			    RmsStore.points=0;
			    RmsStore.saveState();
			    RmsStore.closeStore();
			}
		}
		System.out.println("isSecletSms="+selectingSms+", beforeScore="+beforeScore+" ,afterScore="+afterScore);
        switch(state)
        {
        case 1: // 主菜单状态
            if(keyCode == 1)  // 方向键上
            {
                selectedIndex--;
                // The six entries wrap around: up from 0 goes to 5, and down from 5 goes to 0.
                if(selectedIndex < 0) selectedIndex = 5;
            } else
            if(keyCode == 2)  // 方向键下
            {
                selectedIndex++;
                if(selectedIndex > 5) selectedIndex = 0;
            } else
            if(keyCode == 1024 || keyCode == 16384)  // 确定键
            {
                switch(selectedIndex)
                {
                case 1: // 道具商店
                    // Loads the stored points and item counts so that drawShop shows current
                    // values.
                    RmsStore.initStore();
                    RmsStore.loadState();
                    RmsStore.closeStore();
                    state = 16; // 进入商店状态
                    break;

                case 0: // 开始游戏
                	logoImage = null; // 开始游戏时将 logoImage 置为 null
                    openGame();
                    break;

                case 2: // 进入短信选择流程
                    selectingSms = true;
                    GameCanvas.showScoreUpload();
                    break;

                case 3: // 帮助
                    openHelp();
                    String helpText = "键位设定：\n导航键上（数字键2）：光标上移\n导航键下（数字键8）：光标下移" +
                            "\n导航键左（数字键4）：光标左移\n导航键右（数字键6）：光标右移" +
                            "\n导航键中键（数字键5）：确定键\n右软键：返回键" +
                            "\n游戏道具使用:\n翻倍:使当前牌局的胜负点数翻倍,游戏开始前使用." +
                            "\n牌型:使用后可以在三副好牌中任意选择一副开始游戏." +
                            "\n换牌：牌局开始时可以替换5张牌，方向键\"下\"选择需要替换的牌。\n" +
                            "无影手:牌局中方向键\"上\"使用无影手,可将选中的牌替换为任意一张暗牌." +
                            "暗牌指除了对手、桌面和自己手中以外的牌.";
                    // The text is wrapped here so the page count can come from the line count;
                    // openHelp has already switched the state, but nothing paints until handleKey
                    // returns.
                    helpLines = GameCanvas.wrapText(helpText, 138, canvas.smallFont);
                    helpPage = 0;
                    // With an exact multiple, the division overshoots by one page: 20 lines give
                    // 20/10-1 = 1, which means pages 0 and 1.
                    if(helpLines.length % linesPerPage == 0)
                    {
                        helpPageCount = (byte)(helpLines.length / linesPerPage - 1);
                    } else
                    {
                        helpPageCount = (byte)(helpLines.length / linesPerPage);
                    }
                    break;

                case 4: // 关于
                    openAbout();
                    break;

                case 5: // 更多
                    openMore();
                    break;
                }
            }
            break;

        case 4: // 帮助页面
            if(keyCode == 2048)  // 右软键（返回）
            {
                openMainMenu();
                // Cleared after the state change so that the next visit to help wraps the text
                // again.
                helpLines = null;
            } else if(keyCode == 1024 || keyCode == 16384 || keyCode == 8)  // 确定键或方向键右
            {
                helpPage++;
                // Paging wraps: going past the last page returns to page 0, and going back from
                // page 0 lands on the last page.
                if(helpPage > helpPageCount)
                {
                    helpPage = 0;
                }
            } else if(keyCode == 4)  // 方向键左
            {
                helpPage--;
                if(helpPage < 0)
                {
                    helpPage = helpPageCount;
                }
            }
            break;

        case 6: // 关于页面
            if(keyCode == 2048)  // 右软键（返回）
            {
                openMainMenu();
            }
            break;

        case 99: // 更多页面
            try
            {
                if(keyCode == 2048)  // 右软键（离开）
                {
                	// Both "leave" and "browse" set GameCanvas.exitRequested through
                	// exitGame.
                	exitGame();
                    return;
                }
                // If platformRequest throws ConnectionNotFoundException, exitGame is skipped and
                // only a message is printed.
                if(keyCode == 1024)  // 确定键（浏览）
                {
                    GameCanvas.midlet.platformRequest("http://wap.starlight.example");
                    exitGame();
                } 
                
            }
            catch(ConnectionNotFoundException e)
            {
                System.out.println("midlet错误");
            }
            break;
     // 处理道具商店页面
        case 16: // 购买道具状态
            if (keyCode == 8) {  // 方向键右
                // Both directions wrap over the four items, and changing the item restarts the
                // description scroll at x=100.
                selectedItem = (selectedItem + 1) >= itemNames.length ? 0 : selectedItem + 1;
                scrollOffset = 100;  // 重置描述的滚动位置
            } else if (keyCode == 4) {  // 方向键左
                selectedItem = (selectedItem - 1) < 0 ? itemNames.length - 1 : selectedItem - 1;
                scrollOffset = 100;  // 重置描述的滚动位置
            } else if (keyCode == 16384 || keyCode == 1024) {  // 确定键
                // 购买道具的逻辑
            	RmsStore.initStore() ;
            	RmsStore.loadState();
            	
                // Example: 180 points against a price of 200 gives -20, so nothing is bought; 250
                // points buys the item and leaves 50.
                if (RmsStore.points - itemPrices[selectedItem] >= 0) {
                    // This index order must match itemNames, itemPrices and the row order that
                    // drawShop prints.
                    if(selectedItem==0){
            		RmsStore.patternItemCount++;
                    }else if(selectedItem==1){
                    	RmsStore.swapItemCount++;	
                    }else if(selectedItem==2){
                    	RmsStore.shadowHandItemCount++;
                    }else if(selectedItem==3){
                    	RmsStore.doubleItemCount++;
                    }
            		RmsStore.points -= itemPrices[selectedItem];
                    // The notice is drawn by drawShop on the following paints until messageTimer
                    // runs out.
                    showMessage = true;
                    messages = new String[]{"购买成功"};
                } else {
                    showMessage = true;
                    messages = new String[]{"积分不足", "购买失败"};
                }
                // The state is saved and the store closed on both outcomes.
                RmsStore.saveState();
                RmsStore.closeStore();
            } else if (keyCode == 2048) {  // 右软键（返回）
                openMainMenu();
            }
            break;
        }
    }

    private static void requestExit()
    {
        // Only sets the flag; acting on it is up to GameCanvas.
        GameCanvas.exitRequested = true;
    }

    private void openHelp()
    {
        step = 0;
        state = 4;
    }

    private void openAbout()
    {
        step = 0;
        state = 6;
    }

    private void openMore()
    {
        step = 0;
        state = 99;
    }

    private void openGame()
    {
        // The round is dealt (or the payment notice set up) before the loading scene switches to it.
        canvas.gameScene.newRound(0);
        canvas.loadingScene.start(this, canvas.gameScene);
    }

    public final void openMainMenu()
    {
        step = 0;
        state = 1;
    }

    private void exitGame()
    {
        requestExit();
    }
    /**
     * Clears the 240x320 screen to white, then draws the background sprite at the origin.
     */
    private void drawBackground()
    {
        graphics.setColor(255, 255, 255);  // 切换为白色
        graphics.fillRect(0, 0, 240, 320);  // 填充整个背景区域
        canvas.drawRegion(0, 0, background.width, background.height, 0, 0, background);  // 绘制背景图
    }


    public final void paint()
    {
        switch(state)
        {
        case 1: // 主菜单
            drawMainMenu();
            break;
        case 4: // 帮助页面
            drawHelp();
            break;
        case 6: // 关于页面
            drawAbout();
            break;
        case 16: // 商店页面
            drawShop();
            break;
        case 99: // 更多页面
            drawMore();
            break;
        }
        // step grows by 3 on each painted frame and is reset to 0 by every open* method.
        step += 3;
    }

    
    // 绘制道具商店界面
    private void drawShop()
    {
    	graphics.setColor(0xFF, 0x9C, 0x00);  
    	graphics.fillRect(0, 0, 240, 320);  
    	
        int y = 5;

        // 标题
        graphics.setColor(0x00, 0x00, 0x00); // 黑色
        graphics.drawString("道具店", 120, y, Graphics.TOP | Graphics.HCENTER);
        // Each line of the header moves y down by one small-font height.
        y += canvas.smallFont.getHeight();

        // 显示当前积分
        graphics.drawString("您目前拥有" + RmsStore.points + "积分", 120, y, Graphics.TOP | Graphics.HCENTER);
        y += canvas.smallFont.getHeight();

        // 绘制表格标题
        graphics.drawString("道具名称", 10, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("数量", 120, y, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("价格", 230, y, Graphics.TOP | Graphics.RIGHT);
        y += canvas.smallFont.getHeight();

        // 绘制道具表格
        for (int i = 0; i < itemNames.length; i++) {
            // 选中的行会高亮显示
            if (i == selectedItem) {
                graphics.setColor(0x33, 0x33, 0x33);
                // Each row is fontHeight+5 px tall, so row i starts at y + i*(h+5), and the
                // highlight bar covers exactly that row.
                graphics.fillRect(8, y + i * (canvas.smallFont.getHeight() + 5), 224, canvas.smallFont.getHeight() + 5);
                graphics.setColor(0xFF, 0xFF, 0xFF); // 选中项文字为白色
            } else {
                graphics.setColor(0x00, 0x00, 0x00); // 未选中的行为黑色
            }

            // 显示道具名称
            graphics.drawString(itemNames[i], 10, y + i * (canvas.smallFont.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
            //显示道具数量
            if (i == 0) {
                graphics.drawString(String.valueOf(RmsStore.patternItemCount), 120, y + i * (canvas.smallFont.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);}
            if (i == 1) {
                    graphics.drawString(String.valueOf(RmsStore.swapItemCount), 120, y + i * (canvas.smallFont.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);}
            if (i == 2) {
                        graphics.drawString(String.valueOf(RmsStore.shadowHandItemCount), 120, y + i * (canvas.smallFont.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);}
            if (i == 3) {
                            graphics.drawString(String.valueOf(RmsStore.doubleItemCount), 120, y + i * (canvas.smallFont.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);}            

            
            // 显示道具价格
            graphics.drawString(String.valueOf(itemPrices[i]), 230, y + i * (canvas.smallFont.getHeight() + 5), Graphics.TOP | Graphics.RIGHT);
        }

        // Skips past the table: with h=16 the rows sit at y, y+21, y+42 and y+63, and the
        // description band starts at y+85.
        y += canvas.smallFont.getHeight() * 5 + 5;

        // 绘制道具描述的滚动区域
        graphics.setColor(0xAA, 0xAA, 0xAA); // 描述区域背景为浅灰色
        graphics.fillRect(10, y, 220, canvas.smallFont.getHeight() + 5);
        graphics.setColor(0x00, 0x00, 0x00); // 设置文本颜色为黑色
        // Clipping to the band hides any scrolling text outside it; the clip goes back to the full
        // screen right after the draw.
        graphics.setClip(10, y, 220, canvas.smallFont.getHeight() + 5);
        graphics.setColor(0xFF, 0xFF, 0xFF); // 描述文字为白色
        graphics.drawString(itemDescriptions[selectedItem], scrollOffset, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320); // 恢复剪切区域

        // 滚动效果：每次绘制时更新滚动偏移量
        scrollOffset -= 2;
        // Starting at 100 and falling by 2 per frame, the text passes -200 after 151 frames
        // (100-302 = -202) and then starts over at 100.
        if (scrollOffset < -200) { // 当描述文字完全滚动出画面时，重置滚动
            scrollOffset = 100;
        }

        // 绘制购买成功或积分不足的提示信息
        if (showMessage) {
            messageTimer++;
            // The notice stays for 21 paints, after which the timer and the flag reset.
            if (messageTimer > 20) {  // 超过 20 帧后隐藏提示信息
                messageTimer = 0;
                showMessage = false;
            }

            // 背景框
            graphics.setColor(0xFF, 0xFF, 0xFF); // 白色背景
            // The box is centred on the width of the first line, with 5 px of padding on each
            // side, and is tall enough for two lines.
            graphics.fillRect((240 - canvas.smallFont.stringWidth(messages[0])) / 2 - 5, 40, canvas.smallFont.stringWidth(messages[0]) + 10, canvas.smallFont.getHeight() * 2 + 10);

            // 显示提示信息
            for (int i = 0; i < messages.length; i++) {
                canvas.drawOutlinedString(messages[i], 120, 45 + i * canvas.smallFont.getHeight(), 0xEFE5E4, 0x95581A, Graphics.TOP | Graphics.HCENTER, canvas.smallFont);
            }
        }
        graphics.setColor(0x00, 0x00, 0x00);
        graphics.drawString("购买", 0,  320, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("返回", 240,  320,Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    // 绘制关于页面
    private void drawAbout()
    {   
        graphics.setColor(0xFF, 0xFF, 0xFF);
        graphics.fillRect(0, 0, 240, 320);  // 填充整个屏幕
        canvas.drawOutlinedString("关  于", 19, 0, 0xFFFEC0, 0x743D01, Graphics.LEFT | Graphics.TOP, canvas.largeFont);
        
        graphics.setColor(0x00, 0x00, 0x00);  // 设置黑色文字
        graphics.drawString("客服电话：", 10, 40, 0);
        graphics.drawString("010-55501234", 10, 40 + 20, 0);

        // 显示返回按钮
        canvas.drawOutlinedString("返回", 240 - canvas.smallFont.stringWidth("你") * 2, 300, 0xEFE5E4, 0x95581A, Graphics.TOP | Graphics.HCENTER, canvas.smallFont);
    }
    
    // 绘制更多页面内容
    private void drawMore()
    {
        graphics.setColor(0xFF, 0xFF, 0xFF);
        graphics.fillRect(0, 0, 240, 320);
        canvas.drawOutlinedString("更多精彩游戏", 19, 20, 0xFFFEC0, 0x743D01, Graphics.LEFT | Graphics.TOP, canvas.largeFont);
        canvas.drawOutlinedString("请访问星光乐园", 19, 40, 0xFFFEC0, 0x743D01, Graphics.LEFT | Graphics.TOP, canvas.largeFont);
        canvas.drawOutlinedString("wap.starlight.example", 19, 60, 0xFFFEC0, 0x743D01, Graphics.LEFT | Graphics.TOP, canvas.largeFont);
        canvas.drawOutlinedString("www.starlight.example", 19, 80, 0xFFFEC0, 0x743D01, Graphics.LEFT | Graphics.TOP, canvas.largeFont);
        canvas.drawOutlinedString("离开", 240 - canvas.smallFont.stringWidth("你") * 2, 300, 0xEFE5E4, 0x95581A, Graphics.TOP | Graphics.HCENTER, canvas.smallFont);
        canvas.drawOutlinedString("浏览", canvas.smallFont.stringWidth("你") * 2, 300, 0xEFE5E4, 0x95581A, Graphics.TOP | Graphics.HCENTER, canvas.smallFont);
    }

  

    // 绘制帮助页面
    private void drawHelp()
    {
        graphics.setColor(0xFF, 0xFF, 0xFF);  
        graphics.fillRect(0, 0, 240, 320);  // 填充整个屏幕

        canvas.drawOutlinedString("帮  助", 19, 0, 0xFFFEC0, 0x743D01, Graphics.LEFT | Graphics.TOP, canvas.largeFont);

        // Draws from line helpPage*linesPerPage onward, 20 px apart from y=29; the bounds check
        // leaves the rest of a short last page blank.
        for(int i = 0; i < linesPerPage; i++)
        {
            graphics.setFont(canvas.smallFont);
            graphics.setColor(0x00, 0x00, 0x00);
            if(helpPage * linesPerPage + i < helpLines.length)
            {
                graphics.drawString(helpLines[helpPage * linesPerPage + i], 18, 29 + 20 * i, Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.setColor(0x00, 0x00, 0x00);  // 设置黑色文字
        // Shown 1-based, so the last of three pages reads 3/3.
        graphics.drawString((helpPage + 1) + "/" + (helpPageCount + 1), 78, 320 - 20, Graphics.LEFT | Graphics.TOP);

        // The page-turn label appears only when there is more than one page.
        if(helpPageCount > 0)
            canvas.drawOutlinedString("翻页", canvas.smallFont.stringWidth("你") * 2, 300, 0xEFE5E4, 0x95581A, Graphics.TOP | Graphics.HCENTER, canvas.smallFont);

        canvas.drawOutlinedString("返回", 240 - canvas.smallFont.stringWidth("你") * 2, 300, 0xEFE5E4, 0x95581A, Graphics.TOP | Graphics.HCENTER, canvas.smallFont);
    }
    
    
 // Logo 图片
    public static Image logoImage = null;

 // 绘制主菜单
    private void drawMainMenu()
    {
        drawBackground();  // 绘制背景

        // 绘制左箭头
        graphics.setClip(63, 260, 13, 20);
        // The clip shows only the left 13 px of the arrow image.
        graphics.drawImage(arrowImage, 63, 260, Graphics.LEFT | Graphics.TOP);

        // 绘制右箭头
        graphics.setClip(164, 260, 13, 20);
        // Drawn at x=151 but clipped to 164..177, so only image columns 13 to 26 show.
        graphics.drawImage(arrowImage, 151, 260, Graphics.LEFT | Graphics.TOP);

        // 绘制当前选中的菜单项
        graphics.setClip(76, 260, 88, 25);
        // The menu text is a vertical strip of 25 px entries. Shifting it up by 25*selectedIndex
        // puts entry k inside the 88x25 window; index 2, for example, draws the image top at 208.
        graphics.drawImage(textImage, 76, 258 - 25 * selectedIndex, Graphics.LEFT | Graphics.TOP);

        // The logo loads on the first paint after it becomes null and is drawn from the next paint
        // on; starting a game nulls it, so it reloads when the menu returns.
        if(logoImage == null) {
            try {
				logoImage = Image.createImage("/res/logo.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
        } else {
            // 绘制 Logo
        	graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(logoImage, 120, 126, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

}
